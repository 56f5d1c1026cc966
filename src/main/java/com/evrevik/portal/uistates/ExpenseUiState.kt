/*
 * Holds one expense's fields as an immutable value; every default lets a blank form be built
 * without arguments.
 */
package com.evrevik.portal.uistates

data class ExpenseUiState(
    val expenseID: Int = 0,
    val woRefID: String? = null,
    val name: String = "",
    val description: String? = null,
    val category: String = "",
    val amount: Double = 0.0,
    val expenseDate: String = "",
    val fileUrl: String? = null
)
