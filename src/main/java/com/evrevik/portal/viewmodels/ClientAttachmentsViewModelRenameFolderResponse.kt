/*
 * Forwards a RenameFolderRequest to attachmentService.renameFolder and returns the raw Retrofit
 * Response, which renameFolder passes to safeApiCall.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.RenameFolderRequest
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

/**
 * Sends the rename folder request.
 */
suspend fun ClientAttachmentsViewModel.renameFolderResponse (request: RenameFolderRequest): Response<GenericResponse> {
    return attachmentService.renameFolder(request)
}
