/*
 * Sends a security change for one attachment to attachmentService and returns the raw Retrofit
 * response unchecked; the caller handles errors and status.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.UpdateSecurityRequest
import com.evrevik.portal.models.response.GenericResponse

import retrofit2.Response

internal suspend fun QuoteAttachmentsViewModel.updateSecurityResult(
    attachmentID: Int,
    security: String
): Response<GenericResponse> {
    return attachmentService.updateSecurity(
        UpdateSecurityRequest(
            attachmentID = attachmentID,
            security = security
        )
    )
}
