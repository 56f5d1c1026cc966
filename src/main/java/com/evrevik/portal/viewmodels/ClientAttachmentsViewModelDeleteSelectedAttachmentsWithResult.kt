/*
 * Deletes a batch of selected files and folders, reports the outcome through a callback, and
 * reloads the listing only on success.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import com.evrevik.portal.models.request.DeleteSelectedAttachmentsRequest

suspend fun ClientAttachmentsViewModel.deleteSelectedAttachmentsWithResult(
    clientID: String,
    selectedFileIDs: List<Int>,
    selectedFolders: List<String>,
    subdirectory: String,
    onResult: (Boolean, String) -> Unit
) {
    try {
        val request = DeleteSelectedAttachmentsRequest(
            clientID,
            selectedFileIDs,
            selectedFolders,
            subdirectory
        )
        // The result is nullable, and a null result takes the failure branch.
        val result = safeApiCall { deleteSelectedAttachmentsResponse(request) }
        if (result != null && result.success) {
            // Success is reported to the caller before the reload starts.
            onResult(true, result.message)
            // An empty subdirectory becomes null, so "" gives null while "docs" stays "docs".
            val cleanSubdirectory = if (subdirectory.isNotEmpty()) subdirectory else null
            reloadAttachments(clientID, cleanSubdirectory)
        } else {
            // Message order: server message, then errorMessage, then fixed text.
            onResult(false, result?.message ?: errorMessage.value ?: "Failed to delete selected items.")
        }
    } catch (e: Exception) {
        // Exceptions from building the request, the call or the reload are logged and reported
        // with a fixed message.
        Log.e(logTitle, "Error deleting selected items", e)
        onResult(false, "An unexpected error occurred.")
    }
}
