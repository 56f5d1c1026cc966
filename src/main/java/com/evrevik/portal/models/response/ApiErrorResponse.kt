/*
 * Holds an API error reply: a success flag, a message, and optional keyed errors that default to
 * null.
 */
package com.evrevik.portal.models.response

data class ApiErrorResponse(
    val success: Boolean,
    val message: String,
    val errors: Map<String, String>? = null
)
