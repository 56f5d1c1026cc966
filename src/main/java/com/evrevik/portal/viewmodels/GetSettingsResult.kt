/*
 * Suspends to fetch settings through settingService; the caller reads the returned Response.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.SettingsModel
import retrofit2.Response

suspend fun SettingsViewModel.getSettingsResult(): Response<SettingsModel> {
    return settingService.getSettings()
}
