/*
 * Lazy-list item that renders a pagination bar from two page states and sends page changes back to
 * the view model.
 */
package com.evrevik.portal.ui.users

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * Item composable for pagination.
 */
private class PaginationItem(
    private val viewModel: UserViewModel,
    private val currentPage: State<Int>,
    private val totalPages: State<Int>
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: LazyItemScope) {
        // Reading both State values here subscribes this composable, so it recomposes when either
        // value changes.
        val cp = currentPage.value
        val tp = totalPages.value
        PaginationBar(
            currentPage = cp,
            totalPages = tp,
            onPageChange = { page -> viewModel.setPage(page) }
        )
    }
}
