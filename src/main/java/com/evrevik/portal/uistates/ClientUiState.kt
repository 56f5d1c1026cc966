/*
 * Immutable snapshot of one client record for the UI: required fields default to empty strings or
 * false, and fields that may be absent default to null.
 */
package com.evrevik.portal.uistates

data class ClientUiState (
    val clientID: String = "",
    val type: String = "",
    val companyName: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val address1: String = "",
    val address2: String? = null,
    val city: String = "",
    val state: String = "",
    val zip: String = "",
    val email: String? = null,
    val notes: String? = null,
    val flagged: String? = null,
    val isEmployee: Boolean = false,
    val dateAdded: String = ""
)
