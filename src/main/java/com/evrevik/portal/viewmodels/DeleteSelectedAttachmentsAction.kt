/*
 * Asks the server to delete the chosen files and folders, reports the outcome through onResult,
 * and refreshes the attachment list on success.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import com.evrevik.portal.models.request.DeleteSelectedAttachmentsRequest
import com.evrevik.portal.models.response.GenericResponse

suspend fun WorkOrderAttachmentsViewModel.deleteSelectedAttachmentsAction(
    woID: String,
    selectedFileIDs: List<Int>,
    selectedFolders: List<String>,
    subdirectory: String,
    onResult: (Boolean, String?) -> Unit
) {
    try {
        val req = DeleteSelectedAttachmentsRequest(woID, selectedFileIDs, selectedFolders, subdirectory)
        val resp: GenericResponse? = safeApiCall { deleteSelectedAttachmentsCall(req) }
        if (resp != null && resp.success) {
            onResult(true, resp.message)
            // The callback fires before this reload, and an empty subdirectory reaches it as null.
            reloadAttachments(woID, subdirectory.ifEmpty { null })
        } else {
            // Falls back from the response's message to the view model's current error text, then
            // to fixed text.
            val errMsg = resp?.message ?: errorMessage.value ?: "Failed to delete selected items."
            onResult(false, errMsg)
        }
    } catch (e: Exception) {
        // An exception, including one thrown by onResult, ends in onResult(false) with a generic
        // message.
        Log.e(logTitle, "Error deleting selected items", e)
        onResult(false, "An unexpected error occurred.")
    }
}
