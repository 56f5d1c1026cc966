/*
 * Pairs a numeric title ID with its display name as an immutable value.
 */
package com.evrevik.portal.models

data class ContactTitlesModel(
    val titleID: Int,
    val name: String
)
