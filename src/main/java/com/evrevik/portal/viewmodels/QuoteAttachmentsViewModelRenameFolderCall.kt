/*
 * Renames a folder among a quote's attachments: the request goes through safeApiCall, and the
 * callback gets true with the server message or false with an error text.
 */
package com.evrevik.portal.viewmodels

import android.util.Log

import com.evrevik.portal.models.request.RenameFolderRequest

internal suspend fun QuoteAttachmentsViewModel.renameFolderCall(
    attachmentID: Int,
    quoteID: String,
    oldFolderName: String,
    newFolderName: String,
    subdirectory: String,
    onResult: (Boolean, String) -> Unit
) {
    try {
        val request = RenameFolderRequest(
            attachmentID = attachmentID,
            parentID = quoteID,
            oldFolderName = oldFolderName,
            newFolderName = newFolderName,
            subdirectory = subdirectory
        )
        val result = safeApiCall { attachmentService.renameFolder(request) }
        if (result != null && result.success) {
            onResult(true, result.message)
            reloadAttachments(quoteID, subdirectory.ifEmpty { null })
        } else {
            // Failure text prefers the response message, then the view model's current
            // errorMessage value, then a fixed fallback; a null result skips straight to
            // errorMessage.
            onResult(false, result?.message ?: errorMessage.value ?: "Failed to rename folder.")
        }
    } catch (ex: Exception) {
        Log.e(logTitle, "Error renaming folder", ex)
        onResult(false, "An unexpected error occurred.")
    }
}
