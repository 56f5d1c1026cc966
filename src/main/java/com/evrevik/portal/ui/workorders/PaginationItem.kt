/*
 * Lazy list item that draws the pagination bar from two observed page values and sends page picks
 * to the view model.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.WorkOrderViewModel

// PaginationItem: render pagination
internal class PaginationItem(
    private val viewModel: WorkOrderViewModel,
    private val currentPageDelegate: State<Int>,
    private val totalPagesDelegate: State<Int>,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // Reading both states here makes this item recompose when either value changes.
        val currentPage = currentPageDelegate.value
        val totalPages = totalPagesDelegate.value
        // Remembered per view model, so PaginationBar gets the same lambda across recompositions.
        val onPageChange = remember(viewModel) { { page: Int -> viewModel.setPage(page) } }
        PaginationBar(
            currentPage,
            totalPages,
            onPageChange
        )
    }
}
