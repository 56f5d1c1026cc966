package com.evrevik.portal.models.response

// Create folder response
data class CreateFolderResponse(
    val success: Boolean,
    val message: String
)
