package com.evrevik.portal.models

/**
 * A vendor; every field but its id and name may be missing.
 */
data class VendorsModel(
    val vendorID: Int,
    val name: String,
    val address1: String? = null,
    val address2: String? = null,
    val city: String? = null,
    val state: String? = null,
    val zip: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val website: String? = null,
    val notes: String? = null,
    val photoUrl: String? = null
)
