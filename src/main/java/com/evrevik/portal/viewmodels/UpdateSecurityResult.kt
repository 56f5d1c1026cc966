/*
 * Holds an attachment ID and a security value. When invoked, it builds an UpdateSecurityRequest
 * from them and sends it through the view model's attachmentService.updateSecurity.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.UpdateSecurityRequest
import com.evrevik.portal.models.response.GenericResponse

import retrofit2.Response

class UpdateSecurityResult(private val viewModel: EmployeeAttachmentsViewModel,private val attachmentID: Int,
                           private val security: String
) {
    suspend operator fun invoke(): Response<GenericResponse> {
        // A new request object is built on each invoke.
        return viewModel.attachmentService.updateSecurity(UpdateSecurityRequest(attachmentID, security))
    }
}
