/*
 * Suspends to send the given merchant model to settingService, returning the Response as is, so
 * the caller checks the outcome.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.SettingsMerchantModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

suspend fun SettingsViewModel.saveMerchantResult(model: SettingsMerchantModel): Response<GenericResponse> {
    return settingService.saveMerchant(model)
}
