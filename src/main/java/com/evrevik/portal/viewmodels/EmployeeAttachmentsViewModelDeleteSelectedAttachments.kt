/*
 * Runs a bulk delete of the chosen files and folders in viewModelScope. It reports the outcome to
 * onResult as a success flag and a message, and reloads the list only on success.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.models.request.DeleteSelectedAttachmentsRequest
import kotlinx.coroutines.launch

fun EmployeeAttachmentsViewModel.deleteSelectedAttachmentsOperation(
    employeeID: String,
    selectedFileIDs: List<Int>,
    selectedFolders: List<String>,
    subdirectory: String,
    onResult: (Boolean, String) -> Unit
) {
    viewModelScope.launch {
        try {
            val request = DeleteSelectedAttachmentsRequest(
                employeeID,
                selectedFileIDs,
                selectedFolders,
                subdirectory
            )
            val result = safeApiCall {
                requestDeleteSelectedAttachments(request)
            }

            // A null result from safeApiCall fails this check, so it takes the failure branch.
            if (result?.success == true) {
                onResult(true, result.message)
                // onResult runs before the reload starts, and an empty subdirectory is passed to
                // the reload as null.
                reloadAttachments(
                    employeeID,
                    if (subdirectory.isNotEmpty()) subdirectory else null
                ) // Refresh the attachments list
            } else {
                // The message falls back in order: the response's message, then the view model's
                // current errorMessage, then a fixed text.
                val errorMsg =
                    result?.message ?: errorMessage.value ?: "Failed to delete selected items."
                onResult(false, errorMsg)
            }

        } catch (e: Exception) {
            // Any exception thrown inside the coroutine is logged under logTitle and reported to
            // onResult with a generic message.
            Log.e(logTitle, "Error deleting selected items", e)
            onResult(false, "An unexpected error occurred.")
        }
    }
}
