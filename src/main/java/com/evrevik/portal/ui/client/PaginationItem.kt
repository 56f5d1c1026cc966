package com.evrevik.portal.ui.client

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.ContactsViewModel

/**
 * Lazy-list item that shows the pagination bar from the current page and total pages.
 */
@Composable
internal fun ContactsFooter(
    viewModel: ContactsViewModel,
    currentPage: Int,
    totalPages: Int
) {
    // Remembered page-change callback, recreated when the view model changes
    val onPageChange = remember(viewModel) {
        { page: Int -> viewModel.setPage(page) }
    }
    PaginationBar(
        currentPage = currentPage,
        totalPages = totalPages,
        onPageChange = onPageChange
    )
}
