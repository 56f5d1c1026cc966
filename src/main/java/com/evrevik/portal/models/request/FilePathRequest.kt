/*
 * Wraps a single file path string in an immutable data class with value-based equality.
 */
package com.evrevik.portal.models.request

data class FilePathRequest(
    val filePath: String
)
