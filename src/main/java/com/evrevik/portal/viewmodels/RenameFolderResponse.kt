/*
 * Wraps one renameFolder call as a suspend function object, holding the view model and request so
 * the call can be passed along as invoke.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.RenameFolderRequest
import com.evrevik.portal.models.response.GenericResponse

import retrofit2.Response

class RenameFolderResponse(private val viewModel: EmployeeAttachmentsViewModel,
                           private val request: RenameFolderRequest
) {

    suspend operator fun invoke(): Response<GenericResponse> {
        return viewModel.attachmentService.renameFolder(request)
    }
}
