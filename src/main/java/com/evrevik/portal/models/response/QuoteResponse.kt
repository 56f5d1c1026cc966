/*
 * Holds a list of quotes plus a total count and one count per status, each stored as given.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.QuotesModel

data class QuoteResponse(
    val quotes: List<QuotesModel>,
    val totalCount: Int,
    val openCount: Int,
    val approvedCount: Int,
    val deniedCount: Int,
    val canceledCount: Int
)
