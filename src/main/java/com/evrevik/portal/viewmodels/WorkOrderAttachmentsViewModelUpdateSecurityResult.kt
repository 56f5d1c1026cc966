/*
 * Sends a security update for one attachment and returns the raw Retrofit response, so status
 * checks and the coroutine are left to the caller.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.UpdateSecurityRequest
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

internal suspend fun WorkOrderAttachmentsViewModel.updateSecurityResult(attachmentId: Int, security: String): Response<GenericResponse> {
    val request = UpdateSecurityRequest(attachmentId, security)
    return attachmentService.updateSecurity(request)
}
