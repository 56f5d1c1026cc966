/*
 * Holds one quote as a read-only record whose address, type and status are required and whose
 * other fields may be null.
 */
package com.evrevik.portal.models

data class QuotesModel(
    val quoteID: Int, val parentID: String?, val type: String, val companyName: String?,
    val firstName: String?, val lastName: String?, val address1: String, val address2: String?,
    val city: String, val state: String, val zip: String, val email: String?,
    val notes: String?, val status: String, val ticket: String?,
    val dateAdded: String?, val dateOther: String?, val quoteTotal: Double?,
    val retainer: Double?, val sow: String?, val emailCopy: Boolean, val lines: List<LinesModel>?
)
