/*
 * Sends a rename request for one attachment file in the view model's coroutine scope and reports
 * success plus a message through the callback. After a success it reloads the listing of the same
 * subdirectory.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.models.request.RenameFileRequest
import kotlinx.coroutines.launch

internal fun WorkOrderAttachmentsViewModel.renameFile(
    attachmentId: Int,
    woId: String,
    oldFileName: String,
    newFileName: String,
    subdirectory: String,
    onResult: (Boolean, String?) -> Unit
) {
    viewModelScope.launch {
        try {
            val request = RenameFileRequest(attachmentId, woId, oldFileName, newFileName, subdirectory)
            val result = safeApiCall { attachmentService.renameFile(request) }
            if (result?.success == true) {
                onResult(true, result.message)
                // An empty subdirectory reloads the root listing
                reloadAttachments(woId, subdirectory.ifEmpty { null })
            } else {
                // A null or unsuccessful result falls back from the server's message to the view
                // model's error message, then to fixed text.
                onResult(false, result?.message ?: errorMessage.value ?: "Failed to rename file.")
            }
        } catch (e: Exception) {
            Log.e(logTitle, "Error renaming file", e)
            onResult(false, "An unexpected error occurred.")
        }
    }
}
