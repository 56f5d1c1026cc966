/*
 * Holds a success flag and message, with untyped errors and data that default to null when
 * omitted.
 */
package com.evrevik.portal.models.response

data class GenericResponse(val success: Boolean, val message: String, val errors: Any? = null, val data: Any? = null)
