/*
 * Holds one part as an immutable value, with the price kept as text.
 */
package com.evrevik.portal.uistates

data class PartUiState(
    val partID: Int = 0,
    val name: String = "",
    val description: String = "",
    val category: String = "",
    val price: String = "",
    val taxable: Boolean = false
)
