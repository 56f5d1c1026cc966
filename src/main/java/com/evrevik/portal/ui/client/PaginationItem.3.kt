package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.ClientNotesViewModel

/**
 * Lazy-list item that renders PaginationBar from the current page and page count states.
 */
internal class PaginationItem(
    private val viewModel: ClientNotesViewModel,
    private val currentPage: State<Int>,
    private val totalPages: State<Int>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        item: LazyItemScope,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        if (`$changed` and 17 != 16 || !`$composer`.skipping) {
            if (isTraceInProgress()) traceEventStart(
                -404569266,
                `$changed`,
                -1,
                "com.evrevik.portal.ui.client.NotesContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Notes.kt:218)"
            )
            // Reading both states here makes this item recompose when either one changes.
            val page = currentPage.value
            val pageCount = totalPages.value
            // Page callback is remembered and rebuilt only when the view model instance changes
            `$composer`.startReplaceGroup(2115789422)
            val viewModelChanged = `$composer`.changedInstance(viewModel)
            var onPageSelected = `$composer`.rememberedValue()
            // Composer.Empty means no callback has been stored yet, as on first composition.
            if (viewModelChanged || onPageSelected === Composer.Empty) {
                onPageSelected = { selected: Int ->
                    viewModel.setPage(selected)
                }
                `$composer`.updateRememberedValue(onPageSelected)
            }
            @Suppress("UNCHECKED_CAST")
            val pageCallback = onPageSelected as (Int) -> Unit
            // Each startReplaceGroup must be closed before the next composable is emitted.
            `$composer`.endReplaceGroup()
            PaginationBar(
                page,
                pageCount,
                pageCallback,
                `$composer`,
                0
            )
            if (isTraceInProgress()) traceEventEnd()
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
