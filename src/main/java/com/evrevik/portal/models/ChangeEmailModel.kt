/*
 * Pairs a numeric user id with an email address as an immutable value.
 */
package com.evrevik.portal.models

data class ChangeEmailModel(val userID: Int, val email: String)
