/*
 * Pairs a lineID with an orderNumber, both non-null Ints.
 */
package com.evrevik.portal.models

data class LineOrderUpdateModel(
    val lineID: Int,
    val orderNumber: Int
)
