/*
 * Holds an attachment ID, a parent ID, old and new folder names, and a subdirectory that is null
 * when omitted.
 */
package com.evrevik.portal.models.request

data class RenameFolderRequest(
    val attachmentID: Int,
    val parentID: String,
    val oldFolderName: String,
    val newFolderName: String,
    val subdirectory: String? = null
)
