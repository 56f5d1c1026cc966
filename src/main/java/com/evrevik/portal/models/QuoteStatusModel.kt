/*
 * Status string for one quote ID, with an optional dateOther string.
 */
package com.evrevik.portal.models

data class QuoteStatusModel(
    val quoteID: Int,
    val status: String,
    val dateOther: String?
)
