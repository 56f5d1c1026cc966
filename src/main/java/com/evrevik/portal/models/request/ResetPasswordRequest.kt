/*
 * Groups a numeric ID with a name and an email string; every field is required.
 */
package com.evrevik.portal.models.request

data class ResetPasswordRequest(
    val id: Int,
    val name: String,
    val email: String
)
