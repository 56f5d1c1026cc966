/*
 * Click action asking the view model to move the line at index one place up, e.g. 2 to 1.
 */
package com.evrevik.portal.ui.workorders

import com.evrevik.portal.viewmodels.WorkOrderLinesViewModel

internal class MoveUpAction(
    private val viewModel: WorkOrderLinesViewModel,
    private val index: Int,
) : () -> Unit {

    override fun invoke() {
        viewModel.moveLine(index, index - 1)
    }
}
