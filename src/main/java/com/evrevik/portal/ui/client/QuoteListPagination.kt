/*
 * Shows a PaginationBar for the given page numbers and passes each page the user selects to the
 * view model's setPage.
 */
package com.evrevik.portal.ui.client

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.QuoteViewModel

@Composable
internal fun QuoteListPagination(
    viewModel: QuoteViewModel,
    currentPage: Int,
    totalPages: Int
) {
    // Remembered per view model, so each recomposition passes the same lambda.
    val onPageChange = remember(viewModel) {
        { page: Int -> viewModel.setPage(page) }
    }
    PaginationBar(
        currentPage = currentPage,
        totalPages = totalPages,
        onPageChange = onPageChange
    )
}
