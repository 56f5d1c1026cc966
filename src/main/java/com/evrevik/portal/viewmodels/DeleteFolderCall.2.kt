package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

/**
 * Returns the raw Response, so the caller decides how to handle a failed status.
 */
suspend fun WorkOrderAttachmentsViewModel.deleteFolderCall(woID: String, folderName: String, subdirectory: String): Response<GenericResponse> =
    attachmentService.deleteFolder(woID, folderName, subdirectory)
