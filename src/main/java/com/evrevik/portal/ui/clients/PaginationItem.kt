/*
 * Renders the pagination bar as one lazy-list item. It reads the current page and the total page
 * count from State and sends page changes back to ClientsViewModel.setPage.
 */
package com.evrevik.portal.ui.clients

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.ClientsViewModel

internal class PaginationItem(
    private val viewModel: ClientsViewModel,
    private val currentPage: State<Int>,
    private val totalPages: State<Int>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reading both State values during composition means this item recomposes whenever the
        // page or the total changes.
        val page = currentPage.value
        val total = totalPages.value
        // Reuse the remembered page callback unless the view model instance changed
        val onPageChange = remember(viewModel) {
            { newPage: Int -> viewModel.setPage(newPage) }
        }
        PaginationBar(
            page,
            total,
            onPageChange
        )
    }
}
