/*
 * Renames one attachment file on the server and reports the outcome to the caller through
 * onResult, as a success flag plus a message. run builds a RenameFileRequest and sends it through
 * the view model's safeApiCall wrapper around attachmentService.renameFile. On success it asks the
 * view model to reload that employee's attachments.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import com.evrevik.portal.models.request.RenameFileRequest

class RenameFileJob(
    private val attachmentID: Int,
    private val employeeID: String,
    private val oldFileName: String,
    private val newFileName: String,
    private val subdirectory: String,
    private val viewModel: EmployeeAttachmentsViewModel,
    private val onResult: (Boolean, String?) -> Unit
) {
    suspend fun run() {
        try {
            val request = RenameFileRequest(attachmentID, employeeID, oldFileName, newFileName, subdirectory)
            val response = viewModel.safeApiCall {
                viewModel.attachmentService.renameFile(request)
            }

            // A null response, or a success that is false or null, falls to the failure branch.
            if (response?.success == true) {
                onResult(true, response.message)
                // An empty subdirectory is passed as null, not as an empty string.
                viewModel.reloadAttachments(employeeID, subdirectory.takeIf { it.isNotEmpty() })
            } else {
                // Prefers the server message, then the view model's errorMessage, then fixed text.
                val errorMsg = response?.message ?: viewModel.errorMessage.value ?: "Failed to rename file."
                onResult(false, errorMsg)
            }
        } catch (e: Exception) {
            // Any exception thrown in the try ends here, and the caller gets only the fixed text.
            Log.e(viewModel.logTitle, "Error renaming file", e)
            onResult(false, "An unexpected error occurred.")
        }
    }
}
