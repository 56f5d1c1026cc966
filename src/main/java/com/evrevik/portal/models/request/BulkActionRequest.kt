/*
 * Pairs an action string with a list of integer message ids; neither field has a default.
 */
package com.evrevik.portal.models.request

data class BulkActionRequest(
    val action: String,
    val selectedMessageIds: List<Int>
)
