/*
 * Holds one item's form fields with defaults; price is kept as text, not a number.
 */
package com.evrevik.portal.uistates

data class ItemUiState(
    val itemID: Int = 0,
    val name: String = "",
    val description: String = "",
    val price: String = "",
    val taxable: Boolean = false
)
