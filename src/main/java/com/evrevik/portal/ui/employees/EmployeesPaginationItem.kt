package com.evrevik.portal.ui.employees

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.EmployeesViewModel

/**
 * List item that shows the pagination bar below the employees list.
 */
@Suppress("unused", "FunctionName")
internal class EmployeesPaginationItem(
    private val viewModel: EmployeesViewModel,
    private val currentPageDelegate: State<Int>,
    private val totalPagesDelegate: State<Int>,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: LazyItemScope) {
        // Reading both state values here makes this item recompose when either the current
        // page or the page count changes.
        val currentPage = currentPageDelegate.value
        val totalPages = totalPagesDelegate.value
        // The page change callback is only recreated when the view model changes
        val onPageChange = remember(viewModel) { { page: Int -> viewModel.setPage(page) } }
        PaginationBar(currentPage, totalPages, onPageChange)
    }
}
