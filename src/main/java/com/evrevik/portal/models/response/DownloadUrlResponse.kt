package com.evrevik.portal.models.response

// Download response with file URL
data class DownloadUrlResponse(
    val success: Boolean,
    val fileUrl: String
)
