package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.PasswordModel
import com.evrevik.portal.models.response.ApiErrorResponse
import retrofit2.Response

/**
 * Change the password of a user
 *
 * @param model The password model
 * @return The server's response to changing the password
 */
internal suspend fun UserViewModel.changePasswordResponse(model: PasswordModel): Response<ApiErrorResponse> {
    // The status is not checked here, so callers decide how a rejected password is reported.
    return userService.changePassword(model)
}
