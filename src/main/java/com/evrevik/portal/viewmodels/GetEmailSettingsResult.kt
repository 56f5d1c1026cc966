/*
 * Suspends to fetch email settings through settingService, returning the Response unchanged for
 * the caller.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.EmailModel
import retrofit2.Response

suspend fun SettingsViewModel.getEmailSettingsResult(): Response<EmailModel> {
    return settingService.getEmailSettings()
}
