/*
 * Holds one note's fields; only dateAdded is nullable, and it defaults to null when omitted.
 */
package com.evrevik.portal.models

data class ClientNotesModel(
    val noteID: Int,
    val parentID: String,
    val title: String,
    val body: String,
    val dateAdded: String? = null,
    val author: String,
    val security: String
)
