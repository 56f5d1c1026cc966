/*
 * Draws a pagination bar as one lazy list item, showing the current and total page counts from
 * state and passing each chosen page to the view model.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.WorkOrderViewModel

private class WorkOrderPaginationItem(
    private val viewModel: WorkOrderViewModel,
    private val currentPage: State<Int>,
    private val totalPages: State<Int>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int) {
        // The callback's own p parameter shadows this value, so a selection sends the chosen page,
        // not the current one.
        val p = currentPage.value
        PaginationBar(
            currentPage = p,
            totalPages = totalPages.value
        ) { p ->
            viewModel.setPage(p)
        }
    }
}
