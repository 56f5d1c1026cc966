/*
 * Carries a user's password change; salt defaults to null, passwordReset to false.
 */
package com.evrevik.portal.models

data class PasswordModel(
    val userID: Int,
    val currentPassword: String,
    val password: String,
    val passwordSalt: String? = null,
    val confirmPassword: String,
    val passwordReset: Boolean = false
)
