/*
 * Forwards bulk deletion of chosen files and folders to the attachment service for the quote and
 * work-order view models.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.DeleteSelectedAttachmentsRequest
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

/**
 * The quote variant defers the request until the returned lambda is invoked.
 */
private fun QuoteAttachmentsViewModel.deleteSelectedAttachmentsCall(request: DeleteSelectedAttachmentsRequest): suspend () -> Response<GenericResponse> = {
    attachmentService.deleteSelectedAttachments(request)
}

suspend fun WorkOrderAttachmentsViewModel.deleteSelectedAttachmentsCall(request: DeleteSelectedAttachmentsRequest): Response<GenericResponse> =
    attachmentService.deleteSelectedAttachments(request)
