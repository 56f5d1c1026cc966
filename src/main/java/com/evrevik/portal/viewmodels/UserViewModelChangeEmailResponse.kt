package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.ChangeEmailModel
import com.evrevik.portal.models.response.ApiErrorResponse
import retrofit2.Response

/**
 * Change the email of a user
 *
 * @param model The email model
 * @return The server's response to changing the email
 */
internal suspend fun UserViewModel.changeEmailResponse(model: ChangeEmailModel): Response<ApiErrorResponse> {
    // Network failures throw from this call; HTTP error statuses come back inside the Response.
    return userService.changeEmail(model)
}
