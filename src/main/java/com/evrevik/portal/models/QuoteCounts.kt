/*
 * Five integer quote tallies: one total plus four per-status counts.
 */
package com.evrevik.portal.models

data class QuoteCounts(
    val total: Int,
    val open: Int,
    val approved: Int,
    val denied: Int,
    val canceled: Int
)
