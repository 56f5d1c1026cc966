package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.ClientLocationsViewModel

/** List item that shows the pagination bar and forwards page changes to the view model. */
internal class PaginationItem(
    private val viewModel: ClientLocationsViewModel,
    private val currentPage: State<Int>,
    private val totalPages: State<Int>
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        // Reading both state values here makes the bar recompose whenever either changes. A page
        // picked in the bar is passed on to setPage.
        PaginationBar(
            currentPage.value,
            totalPages.value
        ) { viewModel.setPage(it) }
    }
}
