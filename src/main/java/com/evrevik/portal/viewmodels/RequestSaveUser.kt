/*
 * Passes the edit request straight to userService.saveUser and returns the raw Retrofit Response
 * unchecked.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.EditUserRequest
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

internal suspend fun UserViewModel.requestSaveUser(request: EditUserRequest): Response<GenericResponse> = userService.saveUser(request)
