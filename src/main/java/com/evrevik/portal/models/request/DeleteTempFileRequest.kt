/*
 * Wraps a single fileUrl string in an immutable data class with generated equality.
 */
package com.evrevik.portal.models.request

data class DeleteTempFileRequest(
    val fileUrl: String
)
