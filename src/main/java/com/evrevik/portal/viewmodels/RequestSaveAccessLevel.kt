/*
 * Passes the access-level request straight to userService.saveAccessLevel and returns the raw
 * Retrofit Response without checking it.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.AccessLevelRequest
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

internal suspend fun UserViewModel.requestSaveAccessLevel(request: AccessLevelRequest): Response<GenericResponse> = userService.saveAccessLevel(request)
