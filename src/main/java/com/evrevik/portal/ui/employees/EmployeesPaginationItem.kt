package com.evrevik.portal.ui.employees

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.EmployeesViewModel

/**
 * List item that shows the pagination bar below the employees list.
 */
@Suppress("unused", "FunctionName", "UNCHECKED_CAST")
internal class EmployeesPaginationItem(
    private val viewModel: EmployeesViewModel,
    private val currentPageDelegate: State<Int>,
    private val totalPagesDelegate: State<Int>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override operator fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        val dirty = changed
        // Runs the body unless the change bits equal 0x10 under mask 0x11 and the composer allows
        // skipping.
        if ((dirty and 0x11) != 0x10 || !composer.skipping) {
            if (isTraceInProgress())
                traceEventStart(-422544322, dirty, -1,
                    "com.evrevik.portal.ui.employees.EmployeesListContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Employees.kt:185)")

            // Reading both state values here makes this item recompose when either the current
            // page or the page count changes.
            val currentPage = currentPageDelegate.value
            val totalPages = totalPagesDelegate.value
            // The page change callback is only recreated when the view model changes
            composer.startReplaceGroup(-915490712)
            val viewModelChanged = composer.changedInstance(viewModel)
            var onPageChange = composer.rememberedValue()
            // Composer.Empty means nothing is remembered yet, as on first composition; the
            // callback is then built and stored.
            if (viewModelChanged || onPageChange == Composer.Empty) {
                onPageChange = { page: Int ->
                    viewModel.setPage(page)
                    Unit
                }
                composer.updateRememberedValue(onPageChange)
            }
            composer.endReplaceGroup()
            // rememberedValue returns Any?, so the cast restores the callback type.
            PaginationBar(currentPage, totalPages, onPageChange as (Int) -> Unit, composer, 0)
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
