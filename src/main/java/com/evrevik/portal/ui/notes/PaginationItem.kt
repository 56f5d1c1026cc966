/*
 * Adds one list item with a pagination bar. The bar shows the current and total page values and
 * passes any page the user picks to the view model.
 */
package com.evrevik.portal.ui.notes

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.ClientNotesViewModel

fun LazyListScope.paginationItem(
    viewModel: ClientNotesViewModel,
    currentPage: State<Int>,
    totalPages: State<Int>
) {
    item {
        PaginationBar(
            currentPage.value,
            totalPages.value,

            {
                page -> viewModel.setPage(page)
            }
        )
    }
}
