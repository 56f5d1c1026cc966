/*
 * Holds one client record as an immutable value; any optional field left out defaults to null.
 */
package com.evrevik.portal.models

/**
 * phones defaults to an empty list but also accepts null, so readers must handle both.
 */
data class ClientsModel (
    val clientID:String,
    val type:String,
    val companyName:String? = null,
    val firstName:String? = null,
    val lastName:String? = null,
    val address1:String,
    val address2:String? = null,
    val city:String,
    val state:String,
    val zip:String,
    val email:String? = null,
    val notes:String? = null,
    val flagged:String? = null,
    val isEmployee: Boolean,
    val dateAdded: String,
    val phones: List<PhonesModel>? = listOf()
)
