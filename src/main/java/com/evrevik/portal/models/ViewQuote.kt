/*
 * Holds one quote as a flat, read-only record: its own contact, address and status fields, two
 * further address sets prefixed client and settings, money totals, and an optional list of
 * LinesModel entries.
 */
package com.evrevik.portal.models

/**
 * As a data class it gets equals, hashCode, toString and copy over every constructor property;
 * quoteID, address1, city, state, zip and status are the only non-null ones, so each instance must
 * have them.
 */
data class ViewQuote (
        val quoteID:Int,
        val parentID:String?,
        val type:String?,
        val companyName:String?,
        val firstName:String?,
        val lastName:String?,
        val address1:String,
        val address2: String?,
        val city:String,
        val state: String,
        val zip: String,
        val email:String?,
        val ticket:String?,
        val status:String,
        val sow:String?,
        val notes:String?,
        val dateAdded:String?,
        val dateOther:String?,
        val retainer: Double?,
        val clientCompanyName:String?,
        val clientFirstName:String?,
        val clientLastName:String?,
        val clientAddress1:String?,
        val clientAddress2: String?,
        val clientCity:String?,
        val clientState:String?,
        val clientZip:String?,
        val clientEmail:String?,
        val settingsAddress1:String?,
        val settingsAddress2: String?,
        val settingsCity:String?,
        val settingsState: String?,
        val settingsZip:String?,
        val subTotal:Double?,
        val tax:Double?,
        val quoteTotal: Double?,
        val lines: List<LinesModel>?

)
