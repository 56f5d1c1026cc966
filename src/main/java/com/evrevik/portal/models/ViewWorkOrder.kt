/*
 * Holds one work order as immutable values: a main address, client and settings addresses, money
 * totals, and nested line and payment lists.
 */
package com.evrevik.portal.models

/**
 * Equality, hashCode and copy cover every field, both lists included. Only woID, type, woType,
 * status, address1, city, state and zip are non-null; each list, and each of its elements, may be
 * null.
 */
data class ViewWorkOrder (

    val woID:Int,
    val parentID:String?,
    val type:String,
    val companyName:String?,
    val firstName:String?,
    val lastName:String?,
    val address1:String,
    val address2:String?,
    val city:String,
    val state:String,
    val zip:String,
    val email:String?,
    val ticket:String?,
    val woType:String,
    val status:String,
    val sow:String?,
    val notes:String?,
    val dateCompleted:String?,
    val clientCompanyName:String?,
    val clientFirstName:String?,
    val clientLastName:String?,
    val clientAddress1:String?,
    val clientAddress2:String?,
    val clientCity:String?,
    val clientState:String?,
    val clientZip:String?,
    val clientEmail:String?,
    val settingsAddress1:String?,
    val settingsAddress2:String?,
    val settingsCity:String?,
    val settingsState:String?,
    val settingsZip:String?,
    val subTotal:Double?,
    val tax:Double?,
    val woTotal:Double?,
    val totalPayments:Double?,
    val remainingBalance:Double?,
    val lines:List<LinesModel?>?,
    val payments:List<PaymentsModel?>?
)
