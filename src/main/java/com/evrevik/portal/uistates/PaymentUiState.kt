package com.evrevik.portal.uistates

/**
 * Represents a financial transaction
 * @property paymentID Unique identifier
 * @property parentID Related entity identifier
 * @property type Payment category
 * @property description Detailed payment description
 * @property woRefID Reference to work order
 * @property paymentDate Date of transaction
 * @property amount Monetary value
 * @property checkNumber Check reference number
 */
data class PaymentUiState(
    val paymentID: Int = 0,
    val parentID: String? = null,
    val type: String = "",
    val description: String = "",
    val woRefID: String? = null,
    val paymentDate: String? = null,
    val amount: Double = 0.0,
    val checkNumber: String? = null
)
