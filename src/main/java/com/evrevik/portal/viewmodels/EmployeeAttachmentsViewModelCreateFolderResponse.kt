/*
 * Forwards a CreateFolderRequest to attachmentService.createFolder and returns the raw Retrofit
 * Response, leaving status and body checks to the caller.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.CreateFolderRequest
import com.evrevik.portal.models.response.CreateFolderResponse
import retrofit2.Response

internal suspend fun EmployeeAttachmentsViewModel.requestCreateFolder(request: CreateFolderRequest): Response<CreateFolderResponse> {
    return attachmentService.createFolder(request)
}
