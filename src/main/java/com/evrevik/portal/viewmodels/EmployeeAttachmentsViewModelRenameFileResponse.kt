/*
 * Forwards a RenameFileRequest to attachmentService.renameFile and returns its Retrofit Response
 * unchanged for the caller to inspect.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.RenameFileRequest
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

internal suspend fun EmployeeAttachmentsViewModel.requestRenameFile(request: RenameFileRequest): Response<GenericResponse> {
    return attachmentService.renameFile(request)
}
