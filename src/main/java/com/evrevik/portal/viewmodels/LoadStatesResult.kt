/*
 * Suspends to load the states list through settingService, passing its Response back untouched.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.StatesResponse
import retrofit2.Response

suspend fun SettingsViewModel.loadStatesResult(): Response<StatesResponse> {
    return settingService.getStates()
}
