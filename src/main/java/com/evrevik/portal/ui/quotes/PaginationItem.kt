/*
 * A lazy-list item that draws a pagination bar from the current and total page states and passes
 * each chosen page to the view model's setPage.
 */
package com.evrevik.portal.ui.quotes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.QuoteViewModel

@Composable
fun LazyItemScope.PaginationItem(
    viewModel: QuoteViewModel,
    currentPage: State<Int>,
    totalPages: State<Int>
) {
    // Reading both values here makes the bar recompose whenever either page state changes.
    PaginationBar(
        currentPage.value,
        totalPages.value,
        { viewModel.setPage(it) }
    )
}
