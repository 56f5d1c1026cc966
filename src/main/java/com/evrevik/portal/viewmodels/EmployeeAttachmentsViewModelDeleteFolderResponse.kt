/*
 * Forwards the employee ID, folder name and subdirectory to attachmentService.deleteFolder as a
 * suspend call and returns the Retrofit Response without inspecting it.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

internal suspend fun EmployeeAttachmentsViewModel.requestDeleteFolder(
    employeeID: String,
    folderName: String,
    subdirectory: String
): Response<GenericResponse> {
    return attachmentService.deleteFolder(
        employeeID,
        folderName,
        subdirectory
    )
}
