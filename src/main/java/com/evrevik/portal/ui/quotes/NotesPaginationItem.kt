/*
 * Draws the pagination bar from the current-page and total-page states and forwards any chosen
 * page to the view model's setPage.
 */
package com.evrevik.portal.ui.quotes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.QuoteNotesViewModel

internal class NotesPaginationItem(
    private val viewModel: QuoteNotesViewModel,
    private val currentPage: State<Int>,
    private val totalPages: State<Int>
) {
    /**
     * Both states are read during composition, so the bar recomposes whenever either page value
     * changes.
     */
    @Composable operator fun invoke(thisScope: LazyItemScope) {
        PaginationBar(
            currentPage = currentPage.value,
            totalPages = totalPages.value,
            onPageChange = { p -> viewModel.setPage(p) }
        )
    }
}
