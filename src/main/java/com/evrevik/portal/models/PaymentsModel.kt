/*
 * Holds one payment record as an immutable value with generated equality and copy.
 */
package com.evrevik.portal.models

/**
 * The company and person name fields default to null, so callers may omit them.
 */
data class PaymentsModel(
    val paymentID: Int,
    val parentID: String?,
    val type: String,
    val description: String?,
    val woRefID: String?,
    val paymentDate: String?,
    val amount: Double,
    val checkNumber: String?,
    val companyName: String? = null,
    val firstName: String? = null,
    val lastName: String? = null
)
