/*
 * Passes the four file-identifying arguments, unchanged and in the same order, to
 * attachmentService.deleteFile and returns the unchecked Retrofit Response.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

internal suspend fun EmployeeAttachmentsViewModel.requestDeleteFile(
    attachmentID: Int,
    employeeID: String,
    fileName: String,
    subdirectory: String
): Response<GenericResponse> {
    return attachmentService.deleteFile(attachmentID, employeeID, fileName, subdirectory)
}
