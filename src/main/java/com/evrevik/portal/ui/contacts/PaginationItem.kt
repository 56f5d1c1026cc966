/*
 * Shows the pagination bar as a lazy-list item. It reads the current page and total page count
 * from observed State and forwards each page change to the view model.
 */
package com.evrevik.portal.ui.contacts

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.ContactsViewModel

/** Renders pagination controls for the contact list. */
internal class PaginationItem(
    private val viewModel: ContactsViewModel,
    private val currentPage: State<Int>,
    private val totalPages: State<Int>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading both values inside the composable makes this item recompose when either state
        // changes.
        val currentPageNumber = currentPage.value
        val totalPageCount = totalPages.value
        // The requested page goes straight to viewModel.setPage with no range check here.
        PaginationBar(
            currentPage = currentPageNumber,
            totalPages = totalPageCount,
            onPageChange = { newPage -> viewModel.setPage(newPage) }
        )
    }
}
