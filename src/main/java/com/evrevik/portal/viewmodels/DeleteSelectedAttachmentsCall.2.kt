package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.DeleteSelectedAttachmentsRequest
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

/**
 * deleteSelectedAttachmentsAction wraps this in safeApiCall, which gives back the body or null.
 */
suspend fun WorkOrderAttachmentsViewModel.deleteSelectedAttachmentsCall(request: DeleteSelectedAttachmentsRequest): Response<GenericResponse> =
    attachmentService.deleteSelectedAttachments(request)
