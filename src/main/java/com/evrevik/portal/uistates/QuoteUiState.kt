/*
 * Immutable quote record: type, address1, city, state, zip and status default to empty strings and
 * the remaining text fields default to null.
 */
package com.evrevik.portal.uistates

data class QuoteUiState (

    val quoteID:Int = 0,
    val parentID:String?=null,
    val type:String="",
    val companyName:String?=null,
    val firstName:String?=null,
    val lastName:String?=null,
    val address1:String="",
    val address2:String?=null,
    val city:String="",
    val state:String="",
    val zip:String="",
    val email:String?=null,
    val notes:String?=null,
    val status:String="",
    val ticket:String?=null,
    val dateAdded:String?=null,
    val dateOther:String?=null,
    val quoteTotal:Double?=0.00,
    val retainer:Double?=0.00,
    val sow:String?=null,
    val emailCopy:Boolean=false
)
