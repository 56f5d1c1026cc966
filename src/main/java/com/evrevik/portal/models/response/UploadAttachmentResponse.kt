/*
 * Reports an upload's outcome; attachmentUrl is the only field that may be null.
 */
package com.evrevik.portal.models.response

data class UploadAttachmentResponse(
    val success: Boolean,
    val message: String,
    val security: String,
    val attachmentUrl: String?
)
