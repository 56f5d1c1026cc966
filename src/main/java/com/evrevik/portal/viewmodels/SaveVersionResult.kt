/*
 * Suspends to send the given site version model to settingService, returning the Response as is
 * for the caller.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.SettingsSiteVersionModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

suspend fun SettingsViewModel.saveVersionResult(model: SettingsSiteVersionModel): Response<GenericResponse> {
    return settingService.saveVersion(model)
}
