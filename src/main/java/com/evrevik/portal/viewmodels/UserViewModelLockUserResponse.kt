package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.UserRequest
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

/**
 * Lock a user on the server
 *
 * @param request The request to lock the user
 * @return The server's response to locking the user
 */
internal suspend fun UserViewModel.lockUserResponse(request: UserRequest): Response<GenericResponse> {
    // A refused lock does not throw; its outcome is only in the returned status.
    return userService.lockUser(request)
}
