/*
 * Passes a reset-password model to the user service and returns the server's response unchanged.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.ResetPasswordModel
import com.evrevik.portal.models.response.ApiErrorResponse
import retrofit2.Response

internal suspend fun UserViewModel.changeResetPasswordResponse(model: ResetPasswordModel): Response<ApiErrorResponse> {

    // The status is not checked here, so callers must handle failed responses.
    return userService.resetPassword(model)
}
