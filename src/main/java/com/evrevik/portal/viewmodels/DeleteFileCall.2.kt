package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

/**
 * Forwards all four arguments unchanged and leaves response status checks to the caller.
 */
suspend fun WorkOrderAttachmentsViewModel.deleteFileCall(attachmentID: Int, woID: String, fileName: String, subdirectory: String): Response<GenericResponse> =
    attachmentService.deleteFile(attachmentID, woID, fileName, subdirectory)
