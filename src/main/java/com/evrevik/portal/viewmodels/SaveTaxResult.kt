/*
 * Suspends to send the given tax model to settingService, returning the Response as is for the
 * caller to inspect.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.SettingsTaxModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

suspend fun SettingsViewModel.saveTaxResult(model: SettingsTaxModel): Response<GenericResponse> {
    return settingService.saveTax(model)
}
