package com.evrevik.portal.ui.employees

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavController
import com.evrevik.portal.viewmodels.EmployeesViewModel

/**
 * List item that shows the search card at the top of the employees list.
 */
@Suppress("unused", "FunctionName")
internal class EmployeesListSearchItem(
    private val viewModel: EmployeesViewModel,
    private val accessLevel: String,
    private val navController: NavController,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override operator fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        val dirty = changed
        // Draws the search card unless the change bits equal 0x10 under mask 0x11 and the composer
        // allows skipping; then the whole group is skipped.
        if ((dirty and 0x11) != 0x10 || !composer.skipping) {
            // Trace events are emitted only while tracing runs; each start must be matched by the
            // end below.
            if (isTraceInProgress())
                traceEventStart(518797676, dirty, -1,
                    "com.evrevik.portal.ui.employees.EmployeesListContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Employees.kt:151)")

            SearchCard(viewModel, accessLevel, navController, composer, 0)
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
