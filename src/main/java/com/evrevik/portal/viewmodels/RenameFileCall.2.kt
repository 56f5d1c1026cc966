package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.RenameFileRequest
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

/**
 * Returns the raw Retrofit Response, so callers check status and body themselves.
 */
suspend fun WorkOrderAttachmentsViewModel.renameFileCall(request: RenameFileRequest): Response<GenericResponse> =
    attachmentService.renameFile(request)
