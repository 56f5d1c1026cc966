package com.evrevik.portal.models.response

// Delete photos response
data class DeletePhotosResponse(
    val message: String,
    val deletedCount: Int
)
