/*
 * Holds an attachment ID, a parent ID, old and new file names, and a subdirectory that is null
 * when omitted.
 */
package com.evrevik.portal.models.request

data class RenameFileRequest(
    val attachmentID: Int,
    val parentID: String,
    val oldFileName: String,
    val newFileName: String,
    val subdirectory: String? = null
)
