/*
 * Wraps a single parent ID, which is held as a string rather than a number.
 */
package com.evrevik.portal.models.request

data class ParentIDRequest(
    val parentID: String
)
