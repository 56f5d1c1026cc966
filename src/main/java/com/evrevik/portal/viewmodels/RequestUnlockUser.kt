/*
 * Passes the user request straight to userService.unlockUser and returns the raw Retrofit Response
 * unchecked.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.UserRequest
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

internal suspend fun UserViewModel.requestUnlockUser(request: UserRequest): Response<GenericResponse> = userService.unlockUser(request)
