package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.QuoteViewModel

internal class PaginationItem(
    private val viewModel: QuoteViewModel,
    private val currentPage: State<Int>,
    private val totalPages: State<Int>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Remembered per viewModel, so recomposition hands PaginationBar the same lambda instance;
        // it is rebuilt only when viewModel changes.
        val onPageChange = remember(viewModel) {
            { page: Int -> viewModel.setPage(page) }
        }

        // Reading .value here makes the item recompose when either page state changes.
        PaginationBar(
            currentPage = currentPage.value,
            totalPages = totalPages.value,
            onPageChange = onPageChange
        )
    }
}
