/*
 * Folder counterpart of the file rename: it builds a rename request, sends it through safeApiCall
 * in the view model's scope and answers through the callback, reloading the same subdirectory on
 * success.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.models.request.RenameFolderRequest
import kotlinx.coroutines.launch

internal fun WorkOrderAttachmentsViewModel.renameFolder(
    attachmentId: Int,
    woId: String,
    oldFolderName: String,
    newFolderName: String,
    subdirectory: String,
    onResult: (Boolean, String?) -> Unit
) {
    viewModelScope.launch {
        try {
            val request = RenameFolderRequest(attachmentId, woId, oldFolderName, newFolderName, subdirectory)
            val result = safeApiCall { attachmentService.renameFolder(request) }
            // The success flag must be exactly true, so a null result or a false flag counts as
            // failure.
            if (result?.success == true) {
                onResult(true, result.message)
                // An empty subdirectory reloads the root listing
                reloadAttachments(woId, subdirectory.ifEmpty { null })
            } else {
                onResult(false, result?.message ?: errorMessage.value ?: "Failed to rename folder.")
            }
        } catch (e: Exception) {
            // Exceptions are logged under the view model's log tag and reported as a generic
            // failure.
            Log.e(logTitle, "Error renaming folder", e)
            onResult(false, "An unexpected error occurred.")
        }
    }
}
