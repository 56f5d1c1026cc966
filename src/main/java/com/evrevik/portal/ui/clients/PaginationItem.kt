package com.evrevik.portal.ui.clients

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.ClientsViewModel

/**
 * The State holders are stored, not their values, so each composition reads the current page and
 * total.
 */
internal class PaginationItem(
    private val viewModel: ClientsViewModel,
    private val currentPage: State<Int>,
    private val totalPages: State<Int>
) : (LazyItemScope, Composer, Int) -> Unit {

    override fun invoke(
        item: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Nothing changed: skip recomposition of this item when allowed
        if ((changed and 17) == 16) {
            val copy = composer.skipping
            if (copy) {
                composer.skipToGroupEnd()
                return
            }
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -1163695746,
                changed,
                -1,
                "com.evrevik.portal.ui.clients.ClientsListContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Clients.kt:197)"
            )
        }
        // Reading both states here makes this item recompose whenever the page or page count
        // changes.
        val page = currentPage.value
        val total = totalPages.value
        // This group must close at endReplaceGroup before PaginationBar, so the remembered slot
        // keeps a stable position.
        composer.startReplaceGroup(374992770)
        val changedInstance = composer.changedInstance(viewModel)
        val viewModel2 = viewModel
        val remembered = composer.rememberedValue()
        // Reuse the remembered page callback unless the view model instance changed
        val onPageChange = (if (changedInstance || remembered === Composer.Companion.Empty) {
            // Built only on first composition or for a new view model instance; forwards the
            // chosen page to setPage.
            val value = { newPage: Int ->
                viewModel2.setPage(newPage)
                Unit
            }
            composer.updateRememberedValue(value)
            value
        } else {
            remembered
        }) as Function1<Int, Unit>
        composer.endReplaceGroup()
        PaginationBar(
            page,
            total,
            onPageChange,
            composer,
            0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
