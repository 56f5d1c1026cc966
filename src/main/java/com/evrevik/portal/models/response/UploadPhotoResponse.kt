/*
 * Same fields as UploadFileResponse, but a separate data class, so the two never compare equal.
 */
package com.evrevik.portal.models.response

data class UploadPhotoResponse(
    val success: Boolean,
    val message: String,
    val fileUrl: String?
)
