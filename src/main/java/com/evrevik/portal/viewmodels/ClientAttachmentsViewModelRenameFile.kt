/*
 * Extension on ClientAttachmentsViewModel that launches a rename-file request in viewModelScope.
 * It reports success or failure to the caller's onResult callback, and on success reloads the
 * attachments for the same client and subdirectory.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.models.request.RenameFileRequest
import kotlinx.coroutines.launch

/**
 * Renames a file and reports the outcome through [onResult].
 */
fun ClientAttachmentsViewModel.renameFile(attachmentID: Int, clientID: String, oldFileName: String, newFileName: String, subdirectory: String, onResult: (Boolean, String?) -> Unit) {
    viewModelScope.launch {
        try {
            val request = RenameFileRequest(attachmentID, clientID, oldFileName, newFileName, subdirectory)
            // A null result from safeApiCall counts as failure, and the message falls back to
            // errorMessage.value and then to fixed text.
            val result = safeApiCall { attachmentService.renameFile(request) }
            result?.let {
                if (it.success) {
                    // The callback runs before the reload is requested.
                    onResult(true, it.message)
                    // Reload attachments to reflect the change
                    val currentSub = if (subdirectory.isNotEmpty()) subdirectory else null
                    // An empty subdirectory means the top level, so "" reloads with
                    // reloadAttachments(clientID, null), while "docs" reloads "docs".
                    reloadAttachments(clientID, currentSub)
                } else {
                    // Message priority is the server message, then errorMessage.value, then the
                    // fixed text.
                    onResult(false, it.message ?: errorMessage.value ?: "Failed to rename file.")
                }
            } ?: onResult(false, errorMessage.value ?: "Failed to rename file.")
        } catch (e: Exception) {
            // The exception is only logged; the caller gets a generic message instead.
            Log.e(logTitle, "Error renaming file", e)
            onResult(false, "An unexpected error occurred.")
        }
    }
}
