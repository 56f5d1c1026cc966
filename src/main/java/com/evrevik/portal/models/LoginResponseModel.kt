/*
 * Holds a login reply's token and user details; isPasswordReset stays null unless supplied.
 */
package com.evrevik.portal.models

data class LoginResponseModel(
    val token: String,
    val userId: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val role: String,
    val isPasswordReset: Boolean? = null
)
