/*
 * Renders the pagination bar as one lazy list entry, showing the current and total page and
 * passing page changes to the view model's setPage.
 */
package com.evrevik.portal.ui.items

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.ItemsViewModel

internal class ItemsListPaginationContent(
    private val viewModel: ItemsViewModel,
    private val currentPage: State<Int>,
    private val totalPages: State<Int>,
) {
    /**
     * The page-change lambda is remembered per view model, so recompositions after page changes
     * reuse it.
     */
    @Composable
    fun invoke(lazyItemScope: LazyItemScope) {
        PaginationBar(
            currentPage = currentPage.value,
            totalPages = totalPages.value,
            onPageChange = remember(viewModel) {
                { page -> viewModel.setPage(page) }
            },
        )
    }
}
