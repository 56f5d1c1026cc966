/*
 * Loads an employee's attachment listing, choosing the endpoint by whether a subdirectory is
 * given.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.FileBrowserViewModel
import retrofit2.Response

internal suspend fun EmployeeAttachmentsViewModel.fetchAttachments(
    normSubdir: String?,
    employeeID: String
): Response<FileBrowserViewModel> {
    // Only null selects the path-less call; an empty string still goes to getAttachmentsWithPath.
    return if (normSubdir != null) {
        attachmentService.getAttachmentsWithPath(
            employeeID,
            normSubdir
        )
    } else {
        attachmentService.getAttachments(employeeID)
    }
}
