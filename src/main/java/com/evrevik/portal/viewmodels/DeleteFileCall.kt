package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

/**
 * Defers the request until invoked; a null subdirectory is sent as the empty one (the top
 * folder).
 */
private fun QuoteAttachmentsViewModel.deleteFileCall(attachmentID: Int, quoteID: String, fileName: String, subdirectory: String?): suspend () -> Response<GenericResponse> = {
    attachmentService.deleteFile(attachmentID, quoteID, fileName, subdirectory.orEmpty())
}

/**
 * Forwards all four arguments unchanged and leaves response status checks to the caller.
 */
suspend fun WorkOrderAttachmentsViewModel.deleteFileCall(attachmentID: Int, woID: String, fileName: String, subdirectory: String): Response<GenericResponse> =
    attachmentService.deleteFile(attachmentID, woID, fileName, subdirectory)
