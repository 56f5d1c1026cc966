package com.evrevik.portal.models.request

/**
 * subdirectory is "" for a file in the top folder.
 */
data class DeleteFileRequest(
    val attachmentID: Int,
    val woID: String,
    val fileName: String,
    val subdirectory: String = ""
)
