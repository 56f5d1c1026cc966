/*
 * Renames one attachment file for a quote by building a request and sending it through
 * safeApiCall, then reports success or failure and a message to the caller's callback; only on
 * success does it reload that quote's attachment list.
 */
package com.evrevik.portal.viewmodels

import android.util.Log

import com.evrevik.portal.models.request.RenameFileRequest

internal suspend fun QuoteAttachmentsViewModel.renameFileCall(
    attachmentID: Int,
    quoteID: String,
    oldFileName: String,
    newFileName: String,
    subdirectory: String,
    onResult: (Boolean, String) -> Unit
) {
    try {
        val request = RenameFileRequest(
            attachmentID = attachmentID,
            parentID = quoteID,
            oldFileName = oldFileName,
            newFileName = newFileName,
            subdirectory = subdirectory
        )
        val result = safeApiCall { attachmentService.renameFile(request) }
        if (result != null && result.success) {
            onResult(true, result.message)
            // Runs after the callback; an empty subdirectory becomes null, so "" reloads with null
            // while "Docs" reloads with "Docs".
            reloadAttachments(quoteID, subdirectory.ifEmpty { null })
        } else {
            onResult(false, result?.message ?: errorMessage.value ?: "Failed to rename file.")
        }
    } catch (ex: Exception) {
        Log.e(logTitle, "Error renaming file", ex)
        onResult(false, "An unexpected error occurred.")
    }
}
