package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.UserModel
import retrofit2.Response

/**
 * Get a user from the server
 *
 * @param id The id of the user to get
 * @return The server's response containing the user
 */
internal suspend fun UserViewModel.getUserResult(id: Int): Response<UserModel> {
    // The body is null unless isSuccessful; check before reading the user.
    return userService.getUser(id)
}
