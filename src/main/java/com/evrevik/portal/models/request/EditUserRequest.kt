/*
 * Carries a numeric user ID plus first name, last name, time zone and access-level strings.
 */
package com.evrevik.portal.models.request

data class EditUserRequest(
    val userID: Int,
    val firstName: String,
    val lastName: String,
    val timeZone: String,
    val accessLevel: String
)
