/*
 * Wraps the attachment service's folder creation for both the quote and work-order attachment view
 * models.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.CreateFolderRequest
import com.evrevik.portal.models.response.CreateFolderResponse
import retrofit2.Response

/**
 * The request is sent only when the returned lambda is invoked.
 */
private fun QuoteAttachmentsViewModel.createFolderCall(request: CreateFolderRequest): suspend () -> Response<CreateFolderResponse> = {
    attachmentService.createFolder(request)
}

suspend fun WorkOrderAttachmentsViewModel.createFolderCall(request: CreateFolderRequest): Response<CreateFolderResponse> =
    attachmentService.createFolder(request)
