/*
 * A lazy-list item that shows the pagination bar for the locations list.
 */
package com.evrevik.portal.ui.locations

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.ClientLocationsViewModel

internal class PaginationItem(
    private val viewModel: ClientLocationsViewModel,
    private val currentPage: State<Int>,
    private val totalPages: State<Int>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Both page values are read from State on each composition, and a page picked in the bar
        // is passed to the view model's setPage.
        PaginationBar(
            currentPage.value,
            totalPages.value,
            { viewModel.setPage(it) }
        )
    }

}
