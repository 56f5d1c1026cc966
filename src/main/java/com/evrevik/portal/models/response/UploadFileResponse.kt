/*
 * Immutable result of a file upload: success flag, message and an optional file URL.
 */
package com.evrevik.portal.models.response

data class UploadFileResponse(
    val success: Boolean,
    val message: String,
    val fileUrl: String?
)
