package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.ContactsViewModel

/**
 * Lazy-list item that shows the pagination bar from the current-page and total-pages states.
 */
internal class PaginationItem(
    private val viewModel: ContactsViewModel,
    private val currentPage: State<Int>,
    private val totalPages: State<Int>
) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(
        item: LazyItemScope, composer: Composer, int: Int
    ) {
        // Only skip when the inputs are unchanged and the composer allows skipping
        if (int and 17 != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    145956949, int, -1, "com.evrevik.portal.ui.client.ContactsContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Contacts.kt:219)"
                )
            }
            // Both states are read during composition, so a change to either one recomposes this
            // item.
            val page = currentPage.value
            val pages = totalPages.value
            // Remembered page-change callback, recreated when the view model changes
            composer.startReplaceGroup(-2042167796)
            val viewModelChanged = composer.changedInstance(viewModel)
            var function = composer.rememberedValue()
            // Composer.Empty means nothing has been remembered yet. The lambda is built then and
            // rebuilt only for a new view model instance, so PaginationBar keeps getting the same
            // callback.
            if (viewModelChanged || function === Composer.Empty) {
                function = { newPage: Int -> viewModel.setPage(newPage) }
                composer.updateRememberedValue(function)
            }
            @Suppress("UNCHECKED_CAST")
            val onPageChange = function as (Int) -> Unit
            // Must match startReplaceGroup above on every path, or the composer's groups fall out
            // of balance.
            composer.endReplaceGroup()
            PaginationBar(
                page,
                pages,
                onPageChange,
                composer,
                0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
