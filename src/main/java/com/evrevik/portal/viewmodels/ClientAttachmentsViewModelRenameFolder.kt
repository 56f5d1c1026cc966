/*
 * Folder counterpart of renameFile: it builds a RenameFolderRequest and sends it through
 * renameFolderResponse inside safeApiCall. On success it notifies onResult and then reloads the
 * current subdirectory; on failure it reports a message.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.models.request.RenameFolderRequest
import kotlinx.coroutines.launch

fun ClientAttachmentsViewModel.renameFolder(attachmentID: Int, clientID: String, oldFolderName: String, newFolderName: String, subdirectory: String, onResult: (Boolean, String?) -> Unit) {
    viewModelScope.launch {
        try {
            val request = RenameFolderRequest(attachmentID, clientID, oldFolderName, newFolderName, subdirectory)
            // Unlike renameFile, the service call goes through the renameFolderResponse helper.
            val result = safeApiCall { renameFolderResponse(request) }
            result?.let {
                if (it.success) {
                    onResult(true, it.message)
                    // An empty subdirectory maps to null, which reloads the top level.
                    val currentSub = if (subdirectory.isNotEmpty()) subdirectory else null
                    reloadAttachments(clientID, currentSub)
                } else {
                    // The server message wins, then errorMessage.value, then the fixed text.
                    onResult(false, it.message ?: errorMessage.value ?: "Failed to rename folder.")
                }
            } ?: onResult(false, errorMessage.value ?: "Failed to rename folder.")
        } catch (e: Exception) {
            Log.e(logTitle, "Error renaming folder", e)
            onResult(false, "An unexpected error occurred.")
        }
    }
}
