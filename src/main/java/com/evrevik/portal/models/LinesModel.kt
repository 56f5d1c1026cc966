/*
 * Holds one line entry: val fields describe it, while var fields for order number, taxes, totals
 * and lists stay changeable after construction.
 */
package com.evrevik.portal.models

/**
 * Only addedDate lacks a default, so every construction must supply it.
 */
data class LinesModel(
  val lineID: Int = 0,
  val parentItemID: Int = 0,
  val parentID: Int = 0,
  val name: String = "",
  val description: String = "",
  val price: Double = 0.0,
  val quantity: Double = 0.0,
  val taxable: Boolean = false,
  val addedBy: String? = null,
  val addedDate: String,
  var orderNumber: Int = 0,
  var lineTax: Double = 0.0,
  var lineTotal: Double = 0.0,
  var items: MutableList<String>? = null,
  var categories: MutableList<String>? = null,
  var parts: MutableList<String>? = null,
  var subTotal: Double? = null,
  var tax: Double? = null,
  var grandTotal: Double? = null
)
