package com.evrevik.portal.uistates

/**
 * The vendor form; defaults give vendorID 0 and blank fields.
 */
data class VendorUiState(
    val vendorID: Int = 0,
    val name: String = "",
    val address1: String = "",
    val address2: String = "",
    val city: String = "",
    val state: String = "",
    val zip: String = "",
    val phone: String = "",
    val email: String = "",
    val website: String = "",
    val notes: String = "",
    val photoUrl: String = ""
)
