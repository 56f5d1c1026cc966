/*
 * Holds one note as an immutable value; security defaults to "All", other fields blank.
 */
package com.evrevik.portal.uistates

data class NoteUiState(
    val noteID: Int = 0,
    val parentID: Int = 0,
    val title: String = "",
    val body: String = "",
    val dateAdded: String = "",
    val author: String = "",
    val security: String = "All"
)
