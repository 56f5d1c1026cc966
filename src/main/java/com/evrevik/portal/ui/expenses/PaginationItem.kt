/*
 * A lazy-list item block that draws a PaginationBar from the current values of the two page
 * states, so it recomposes when they change. It passes each page the bar reports to
 * viewModel.setPage.
 */
package com.evrevik.portal.ui.expenses

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.ExpensesViewModel

private class PaginationItem(
    private val viewModel: ExpensesViewModel,
    private val currentPage: State<Int>,
    private val totalPages: State<Int>
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        PaginationBar(currentPage.value, totalPages.value) { viewModel.setPage(it) }
    }
}
