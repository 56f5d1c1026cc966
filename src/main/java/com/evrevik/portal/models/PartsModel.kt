/*
 * Describes a part with a Double price; taxable defaults to false when not given.
 */
package com.evrevik.portal.models

data class PartsModel(
    val partID: Int,
    val name: String,
    val description: String,
    val category: String,
    val price: Double,
    val taxable: Boolean = false
)
