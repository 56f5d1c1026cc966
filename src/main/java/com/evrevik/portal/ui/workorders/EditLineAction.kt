/*
 * Click handler that puts the view model into editing for one line, selects that line's parent
 * item id as a string, and scrolls the list back to its first item.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.evrevik.portal.models.LinesModel
import com.evrevik.portal.viewmodels.WorkOrderLinesViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EditLineAction(
    private val viewModel: WorkOrderLinesViewModel,
    private val line: LinesModel,
    private val coroutineScope: CoroutineScope,
    private val selectedItemIdState: MutableState<String>,
    private val listState: LazyListState
) : () -> Unit {
    override fun invoke() {
        viewModel.startEditing(line)
        selectedItemIdState.value = line.parentItemID.toString()
        // The scroll suspends, so it runs in the supplied scope while invoke itself returns at
        // once.
        coroutineScope.launch {
            ScrollListToTop(listState).invoke()
        }
    }
}
