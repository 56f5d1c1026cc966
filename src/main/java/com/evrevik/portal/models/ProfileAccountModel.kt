/*
 * Address fields under a string peopleID; only address2 may be null.
 */
package com.evrevik.portal.models

data class ProfileAccountModel(
    val peopleID: String,
    val address1: String,
    val address2: String?,
    val city: String,
    val state: String,
    val zip: String
)
