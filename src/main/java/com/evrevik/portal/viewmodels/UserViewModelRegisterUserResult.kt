package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.RegisterUserModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

/**
 * Register a new user on the server
 *
 * @param newUser The new user to register
 * @return The server's response to registering the user
 */
internal suspend fun UserViewModel.registerUserResult(newUser: RegisterUserModel): Response<GenericResponse> {
    // Network errors propagate as exceptions; a rejected registration comes back as a
    // non-successful Response instead.
    return userService.registerUser(newUser)
}
