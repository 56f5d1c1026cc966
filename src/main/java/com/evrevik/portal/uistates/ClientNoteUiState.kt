/*
 * Immutable client note state; every field has a default, with security starting as "All".
 */
package com.evrevik.portal.uistates

data class ClientNoteUiState(
    val noteID: Int = 0,
    val parentID: String = "",
    val title: String = "",
    val body: String = "",
    val dateAdded: String = "",
    val author: String = "",
    val security: String = "All"
)
