/*
 * Sends a DeleteSelectedAttachmentsRequest through attachmentService and returns the raw Retrofit
 * Response; deleteSelectedAttachmentsOperation calls it inside safeApiCall.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.DeleteSelectedAttachmentsRequest
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

internal suspend fun EmployeeAttachmentsViewModel.requestDeleteSelectedAttachments(request: DeleteSelectedAttachmentsRequest): Response<GenericResponse> {
    return attachmentService.deleteSelectedAttachments(request)
}
