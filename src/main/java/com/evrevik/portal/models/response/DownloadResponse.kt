package com.evrevik.portal.models.response

// Download response with file path
data class DownloadResponse(
    val success: Boolean,
    val filePath: String,
    val message: String? = null,
    val fileUrl: String? = null
)
