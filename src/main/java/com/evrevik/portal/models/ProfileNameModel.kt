/*
 * Name fields per user; birthdate stays an optional, unparsed string.
 */
package com.evrevik.portal.models

data class ProfileNameModel(
    val userID: Int,
    val firstName: String,
    val lastName: String,
    val birthdate: String?
)
