package com.evrevik.portal.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.HomeViewModel

/**
 * List item showing the pagination bar bound to the current and total page of [viewModel].
 */
internal fun homePaginationBarItem(viewModel: HomeViewModel): @Composable LazyItemScope.() -> Unit = {
    val currentPage = viewModel.currentPage.collectAsState().value
    val totalPages = viewModel.totalPages.collectAsState().value
    val onPageChange = remember(viewModel) {
        { page: Int -> viewModel.setPage(page) }
    }
    PaginationBar(currentPage, totalPages, onPageChange)
}
