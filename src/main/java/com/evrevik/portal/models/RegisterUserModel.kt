/*
 * Carries registration input; both password fields default to null when not passed.
 */
package com.evrevik.portal.models

class RegisterUserModel(
    val parentID: String, val firstName: String, val lastName: String, val email: String,
    val password: String? = null, val confirmPassword: String? = null, val timeZone: String
)
