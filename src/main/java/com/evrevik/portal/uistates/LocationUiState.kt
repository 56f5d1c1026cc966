/*
 * Holds one location's address and contact fields as an immutable value.
 */
package com.evrevik.portal.uistates

/**
 * Every property has a default, so LocationUiState() gives a blank location; the nullable fields
 * are optional.
 */
data class LocationUiState(
    val locationID: Int = 0,
    val parentID: String? = null,
    val type: String = "",
    val companyName: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val address1: String = "",
    val address2: String? = null,
    val city: String = "",
    val state: String = "",
    val zip: String = "",
    val notes: String? = null
)
