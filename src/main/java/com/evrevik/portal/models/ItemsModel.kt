/*
 * Describes one item whose price may be null, while the taxable flag is always set.
 */
package com.evrevik.portal.models

data class ItemsModel(
    val itemID: Int,
    val name: String,
    val description: String,
    val price: Double?,
    val taxable: Boolean
)
