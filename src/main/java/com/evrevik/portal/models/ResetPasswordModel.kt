/*
 * Carries a user ID plus a new password and its confirmation.
 */
package com.evrevik.portal.models

class ResetPasswordModel(val userID: Int, val password: String, val confirmPassword: String)
