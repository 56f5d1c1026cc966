/*
 * Carries one work order's lines, items and categories with its tax percentage, subtotal, tax and
 * total as Doubles, stored as given and not recomputed here.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.CategoriesModel
import com.evrevik.portal.models.ItemsModel
import com.evrevik.portal.models.LinesModel

data class WorkOrderLinesResponse(
    val woID: Int,
    val taxPercentage: Double,
    val subTotal: Double,
    val tax: Double,
    val total: Double,
    val items: List<ItemsModel>,
    val categories: List<CategoriesModel>,
    val lines: List<LinesModel>
)
