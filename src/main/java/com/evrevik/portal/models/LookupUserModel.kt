/*
 * Pairs a numeric user ID with an email address.
 */
package com.evrevik.portal.models

data class LookupUserModel(
    val userID: Int,
    val email: String
)
