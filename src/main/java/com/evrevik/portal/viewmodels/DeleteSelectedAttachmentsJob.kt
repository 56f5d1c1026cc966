/*
 * Builds a coroutine body that deletes a quote's selected files and folders, reports the outcome
 * through onResult, and reloads the listing on success.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import com.evrevik.portal.models.request.DeleteSelectedAttachmentsRequest
import kotlinx.coroutines.CoroutineScope

private fun QuoteAttachmentsViewModel.deleteSelectedAttachmentsJob(quoteID: String, selectedFileIDs: List<Int>, selectedFolders: List<String>, subdirectory: String, onResult: (Boolean, String) -> Unit): suspend CoroutineScope.() -> Unit = {
    try {
        // resp is nullable, and a null value falls through to the failure branch.
        val resp = safeApiCall {
            attachmentService.deleteSelectedAttachments(
                DeleteSelectedAttachmentsRequest(
                    quoteID,
                    selectedFileIDs,
                    selectedFolders,
                    subdirectory
                )
            )
        }

        if (resp != null && resp.success) {
            onResult(true, resp.message)
            // An empty subdirectory means the root listing
            reloadAttachments(quoteID, subdirectory.takeIf { it.isNotEmpty() })
        } else {
            // The message falls back from the response's message, to the view model's current
            // error message, to a fixed text.
            onResult(false, resp?.message ?: errorMessage.value ?: "Failed to delete selected items.")
        }
    } catch (e: Exception) {
        // Exceptions are logged and reported to onResult as a generic failure.
        Log.e(logTitle, "Error deleting selected items", e)
        onResult(false, "An unexpected error occurred.")
    }
}
