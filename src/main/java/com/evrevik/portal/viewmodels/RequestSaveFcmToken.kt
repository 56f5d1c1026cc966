/*
 * Passes the FCM token model straight to userService.saveFcmToken and returns the raw Retrofit
 * Response unchecked.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.FcmTokenModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

internal suspend fun UserViewModel.requestSaveFcmToken(model: FcmTokenModel): Response<GenericResponse> = userService.saveFcmToken(model)
