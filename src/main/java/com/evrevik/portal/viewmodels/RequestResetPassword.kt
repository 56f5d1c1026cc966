/*
 * Passes the password-reset request straight to userService.resetPassword and returns the raw
 * Retrofit Response without checking it.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.ResetPasswordRequest
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

internal suspend fun UserViewModel.requestResetPassword(request: ResetPasswordRequest): Response<GenericResponse> = userService.resetPassword(request)
