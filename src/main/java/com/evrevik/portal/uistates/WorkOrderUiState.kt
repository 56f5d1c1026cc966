/*
 * Holds one work order's fields as an immutable value with a default for each field, so a blank
 * instance needs no arguments and edited versions come from the data class copy function.
 */
package com.evrevik.portal.uistates

/**
 * Because woTotal defaults to null rather than 0.0, a total that was never set stays distinct from
 * a real zero total.
 */
data class WorkOrderUiState(
    val woID: Int = 0,
    val parentID : String? = null,
    val type: String = "",
    val companyName : String? = null,
    val firstName : String? = null,
    val lastName : String? = null,
    val address1 : String = "",
    val address2 : String? = null,
    val city : String = "",
    val state : String = "",
    val zip : String = "",
    val email : String? = null,
    val notes : String? = null,
    val sow : String? = null,
    val status : String = "",
    val woType: String = "",
    val ticket : String?  = null,
    val dateAdded : String? = null,
    val dateCompleted : String? = null,
    val woTotal : Double? = null,
    val paid : Boolean = false,
    val emailCopy : Boolean = false
)
