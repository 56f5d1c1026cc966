/*
 * Holds integer message ids with a folder string; both must be supplied at construction.
 */
package com.evrevik.portal.models.request

data class BulkDeleteRequest(
    val selectedMessageIds: List<Int>,
    val folder: String
)
