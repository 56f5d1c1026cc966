package com.evrevik.portal.ui.parts

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.PartsViewModel

/**
 * List item at the bottom of the parts list that shows the pagination bar.
 */
internal class PaginationItem(
    private val viewModel: PartsViewModel,
    private val currentPage: State<Int>,
    private val totalPages: State<Int>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading the State values here makes the bar recompose when the page or page count
        // changes; page picks go to the view model.
        PaginationBar(
            page = currentPage.value,
            totalPages = totalPages.value,
            onPageChange = { newPage -> viewModel.setPage(newPage) }
        )
    }
}
