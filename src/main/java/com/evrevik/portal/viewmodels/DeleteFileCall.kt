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
