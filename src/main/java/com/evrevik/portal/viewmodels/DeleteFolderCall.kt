package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

/**
 * Nothing is sent until invoked; a null subdirectory is sent as the empty one (the top folder).
 */
private fun QuoteAttachmentsViewModel.deleteFolderCall(quoteID: String, folderName: String, subdirectory: String?): suspend () -> Response<GenericResponse> = {
    attachmentService.deleteFolder(quoteID, folderName, subdirectory.orEmpty())
}

/**
 * Returns the raw Response, so the caller decides how to handle a failed status.
 */
suspend fun WorkOrderAttachmentsViewModel.deleteFolderCall(woID: String, folderName: String, subdirectory: String): Response<GenericResponse> =
    attachmentService.deleteFolder(woID, folderName, subdirectory)
