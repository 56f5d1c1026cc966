package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.UpdateSecurityRequest
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

/**
 * Sends the request that updates an attachment's security level.
 */
suspend fun ClientAttachmentsViewModel.updateSecurityResult(attachmentID: Int, security: String): Response<GenericResponse> {
    // Returns the raw Retrofit response; the caller must check the status and body.
    return attachmentService.updateSecurity(UpdateSecurityRequest(attachmentID, security))
}
