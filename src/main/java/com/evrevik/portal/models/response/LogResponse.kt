/*
 * Holds a success flag plus optional content and message strings, both defaulting to null.
 */
package com.evrevik.portal.models.response

data class LogResponse(val success: Boolean, val content: String? = null, val message: String? = null)
