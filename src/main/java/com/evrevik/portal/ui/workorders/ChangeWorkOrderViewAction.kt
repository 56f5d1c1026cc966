package com.evrevik.portal.ui.workorders

import com.evrevik.portal.viewmodels.WorkOrderViewModel
import kotlinx.coroutines.CoroutineScope

// Coroutine body that switches the work order list to the selected view
internal class ChangeWorkOrderViewAction(
    private val viewModel: WorkOrderViewModel,
    private val selected: String,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs changeView inside the launching coroutine; selected is fixed when this action is built.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.changeView(selected)
    }
}
