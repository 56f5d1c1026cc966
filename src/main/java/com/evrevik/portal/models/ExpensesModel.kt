/*
 * Holds one expense record, where woRefID, description and fileUrl may be null and every other
 * field is required.
 */
package com.evrevik.portal.models

data class ExpensesModel(
    val expenseID: Int,
    val woRefID: String?,
    val name: String,
    val description: String?,
    val category: String,
    val amount: Double,
    val expenseDate: String,
    val fileUrl: String?
)
