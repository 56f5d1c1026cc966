/*
 * Carries a list of expense models together with an integer total count.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.ExpensesModel

data class ExpensesResponse(val expenses: List<ExpensesModel>, val totalCount: Int)
