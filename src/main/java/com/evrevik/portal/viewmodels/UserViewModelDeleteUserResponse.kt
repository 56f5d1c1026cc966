package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

/**
 * Delete a user from the server
 *
 * @param id The id of the user to delete
 * @return The server's response to deleting the user
 */
internal suspend fun UserViewModel.deleteUserResponse(id: Int): Response<GenericResponse> {
    // An unsuccessful delete does not throw; check isSuccessful before treating the user as
    // removed.
    return userService.deleteUser(id)
}
