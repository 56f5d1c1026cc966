/*
 * Forwards a rename request to the attachment service for both view models.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.RenameFileRequest
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

/**
 * The request is sent only when the returned lambda is invoked, unlike the suspending work-order
 * variant.
 */
private fun QuoteAttachmentsViewModel.renameFileCall(request: RenameFileRequest): suspend () -> Response<GenericResponse> = {
    attachmentService.renameFile(request)
}

suspend fun WorkOrderAttachmentsViewModel.renameFileCall(request: RenameFileRequest): Response<GenericResponse> =
    attachmentService.renameFile(request)
