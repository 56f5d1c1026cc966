/*
 * Suspends to load time zones through settingService, passing its Response back untouched.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.TimeZonesResponse
import retrofit2.Response

suspend fun SettingsViewModel.loadTimeZonesResult(): Response<TimeZonesResponse> {
    return settingService.getTimeZones()
}
