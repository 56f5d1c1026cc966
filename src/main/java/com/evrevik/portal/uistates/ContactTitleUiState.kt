/*
 * Holds a contact title's numeric ID and display name for the UI.
 */
package com.evrevik.portal.uistates

data class ContactTitleUiState(
    val titleID: Int = 0,
    val name: String = ""
)
