/*
 * Pairs a parent ID with a sow string that may be null.
 */
package com.evrevik.portal.models

data class SowModel(
    val parentID: Int,
    val sow: String?
)
