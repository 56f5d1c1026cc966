/*
 * Renames a folder among an employee's attachments, with the same flow as the file rename: it
 * builds the request, makes the wrapped call, sends the callback and reloads on success.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import com.evrevik.portal.models.request.RenameFolderRequest

class RenameFolderJob(
    private val attachmentID: Int,
    private val employeeID: String,
    private val oldFolderName: String,
    private val newFolderName: String,
    private val subdirectory: String,
    private val viewModel: EmployeeAttachmentsViewModel,
    private val onResult: (Boolean, String?) -> Unit
) {
    suspend fun run() {
        try {
            val request =
                RenameFolderRequest(attachmentID, employeeID, oldFolderName, newFolderName, subdirectory)
            // The call is passed as a bound reference to a RenameFolderResponse instance's invoke,
            // which sends the request through attachmentService.renameFolder.
            val response = viewModel.safeApiCall(RenameFolderResponse(viewModel,request)::invoke)

            if (response?.success == true) {
                onResult(true, response.message)
                // Reload passes null for an empty subdirectory.
                viewModel.reloadAttachments(employeeID, subdirectory.takeIf { it.isNotEmpty() })
            } else {
                // Uses the server message first, then the view model's errorMessage, then fixed
                // text.
                val errorMsg = response?.message ?: viewModel.errorMessage.value ?: "Failed to rename folder."
                onResult(false, errorMsg)
            }
        } catch (e: Exception) {
            Log.e(viewModel.logTitle, "Error renaming folder", e)
            onResult(false, "An unexpected error occurred.")
        }
    }
}
