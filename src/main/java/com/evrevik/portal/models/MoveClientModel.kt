/*
 * Client record whose names default to "First" and "Last" rather than null, though null may still
 * be passed explicitly.
 */
package com.evrevik.portal.models

data class MoveClientModel(
    val clientID: String,
    val companyName: String?,
    val firstName: String? = "First",
    val lastName: String? = "Last",
    val isEmployee: Boolean,
    val birthdate: String
)
