package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.NewUserModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

/**
 * Add a new user to the server
 *
 * @param newUser The new user to add
 * @return The server's response to adding the user
 */
internal suspend fun UserViewModel.addUserResult(newUser: NewUserModel): Response<GenericResponse> {
    // Non-2xx statuses do not throw here; check isSuccessful before reading the body.
    return userService.addUser(newUser)
}
