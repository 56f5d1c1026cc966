/*
 * Renders one row of a lazy list of lines as a LineCard and wires its four callbacks. For each row
 * it reads the line from items by index, takes the total count from the observed lines state, and
 * builds move, edit and delete handlers that are remembered across recompositions. The edit and
 * delete handlers write to the selection, pending-delete and dialog-flag states the caller passes
 * in. The caller's dialog and list can read those states.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.evrevik.portal.models.LinesModel
import com.evrevik.portal.viewmodels.WorkOrderLinesViewModel
import kotlinx.coroutines.CoroutineScope

class LineItemContent(
    private val items: List<LinesModel>,
    private val viewModel: WorkOrderLinesViewModel,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
    private val linesState: State<List<LinesModel>>,
    private val selectedItemIdState: MutableState<String>,
    private val lineToDeleteState: MutableState<LinesModel?>,
    private val showDeleteDialogState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val line = items[index]
        // Reading the state value here subscribes this row to list changes, so totalCount updates
        // when lines are added or removed.
        val linesSize = linesState.value.size
        val onMoveUp = remember(viewModel, index) {
            MoveUpAction(viewModel, index)
        }
        val onMoveDown = remember(viewModel, index) {
            MoveDownAction(viewModel, index)
        }
        val onEditLine = remember(viewModel, line, coroutineScope, listState) {
            EditLineAction(viewModel, line, coroutineScope, selectedItemIdState, listState)
        }
        val onDeleteLine = remember(line) {
            ConfirmDeleteAction(line, lineToDeleteState, showDeleteDialogState)
        }

        LineCard(
            line = line,
            index = index,
            totalCount = linesSize,
            onMoveUp = onMoveUp,
            onMoveDown = onMoveDown,
            onEdit = onEditLine,
            onDelete = onDeleteLine
        )
    }
}
