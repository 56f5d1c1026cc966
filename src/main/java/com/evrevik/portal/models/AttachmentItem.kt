/*
 * Represents an attachment entry as either a folder or a file; only files add a url and a size.
 */
package com.evrevik.portal.models

sealed class AttachmentItem {
    data class Folder(
        val id: Int,
        val name: String,
        val security: String
    ) : AttachmentItem()

    data class File(
        val id: Int,
        val name: String,
        val url: String,
        val size: Long,
        val security: String
    ) : AttachmentItem()
}
