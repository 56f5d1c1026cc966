package com.evrevik.portal.ui.client

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.ClientNotesViewModel

/**
 * Lazy-list item that renders PaginationBar from the current page and page count.
 */
@Composable
internal fun NotesPagination(
    viewModel: ClientNotesViewModel,
    currentPage: Int,
    totalPages: Int
) {
    // Page callback is remembered and rebuilt only when the view model instance changes
    val onPageChange = remember(viewModel) {
        { page: Int -> viewModel.setPage(page) }
    }
    PaginationBar(
        currentPage = currentPage,
        totalPages = totalPages,
        onPageChange = onPageChange
    )
}
