/*
 * Suspends to send the given address model to settingService, returning the Response as is, so the
 * caller checks the outcome.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.SettingsAddressModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

suspend fun SettingsViewModel.saveAddressResult(model: SettingsAddressModel): Response<GenericResponse> {
    return settingService.saveAddress(model)
}
