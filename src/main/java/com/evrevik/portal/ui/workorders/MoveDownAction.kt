/*
 * Click action asking the view model to move the line at index one place down, e.g. 2 to 3.
 */
package com.evrevik.portal.ui.workorders

import com.evrevik.portal.viewmodels.WorkOrderLinesViewModel

internal class MoveDownAction(
    private val viewModel: WorkOrderLinesViewModel,
    private val index: Int,
) : () -> Unit {

    override fun invoke() {
        viewModel.moveLine(index, index + 1)
    }
}
