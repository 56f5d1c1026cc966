/*
 * Passes the preferences model straight to userService.savePreferences and returns the raw
 * Retrofit Response without checking it.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.ProfilePreferencesModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

internal suspend fun UserViewModel.requestSavePreferences(model: ProfilePreferencesModel): Response<GenericResponse> = userService.savePreferences(model)
