/*
 * Suspends to send the given email model to settingService, returning the Response as is for the
 * caller to inspect.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.EmailModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

suspend fun SettingsViewModel.saveEmailResult(model: EmailModel): Response<GenericResponse> {
    return settingService.saveEmail(model)
}
