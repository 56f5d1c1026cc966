/*
 * Suspends to send the given filter model to settingService, returning the Response as is, so the
 * caller checks the outcome.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.SettingsFilterModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

suspend fun SettingsViewModel.saveFilterResult(model: SettingsFilterModel): Response<GenericResponse> {
    return settingService.saveFilter(model)
}
