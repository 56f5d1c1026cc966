package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

/**
 * Delete the avatar of the current user
 *
 * @return The server's response to deleting the avatar
 */
internal suspend fun UserViewModel.deleteAvatarResult(): Response<GenericResponse> {
    // Takes no id, so the server decides whose avatar is removed.
    return userService.deleteAvatar()
}
