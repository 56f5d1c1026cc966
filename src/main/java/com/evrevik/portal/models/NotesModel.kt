/*
 * Holds one note keyed by integer IDs; only dateAdded is optional, defaulting to null.
 */
package com.evrevik.portal.models

data class NotesModel(
    val noteID: Int,
    val parentID: Int,
    val title: String,
    val body: String,
    val dateAdded: String? = null,
    val author: String,
    val security: String
)
