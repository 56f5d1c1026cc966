/*
 * Two nullable strings, status and type; data-class equality compares both.
 */
package com.evrevik.portal.models

data class QuoteSummary(
    val status: String?,
    val type: String?
)
