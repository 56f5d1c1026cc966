package com.evrevik.portal.ui.parts

import androidx.compose.runtime.Composable

import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.PartsViewModel

/**
 * List item at the bottom of the parts list that shows the pagination bar.
 */
@Composable
internal fun PartsListFooter(
    viewModel: PartsViewModel,
    currentPage: Int,
    totalPages: Int
) {
    // Page picks go to the view model.
    PaginationBar(
        page = currentPage,
        totalPages = totalPages,
        onPageChange = { newPage -> viewModel.setPage(newPage) }
    )
}
