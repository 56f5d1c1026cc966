/*
 * Holds integer message ids with a moveFolder string; both must be supplied at construction.
 */
package com.evrevik.portal.models.request

data class BulkMoveRequest(
    val selectedMessageIds: List<Int>,
    val moveFolder: String
)
