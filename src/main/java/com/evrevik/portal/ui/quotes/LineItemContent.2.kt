package com.evrevik.portal.ui.quotes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.evrevik.portal.models.LinesModel
import com.evrevik.portal.viewmodels.QuoteLinesViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Content for each line item in the list
 */
@Composable
private fun LazyItemScope.LineItemContent(
    index: Int,
    items: List<LinesModel>,
    viewModel: QuoteLinesViewModel,
    coroutineScope: CoroutineScope,
    listState: LazyListState,
    lines: State<List<LinesModel>>,
    selectedItemId: MutableState<String>,
    lineToDelete: MutableState<LinesModel?>,
    showDeleteDialog: MutableState<Boolean>
) {
    val item = items[index]

    // Counts lines.value rather than items, and reading it subscribes this item to changes in
    // lines.
    val totalItems = lines.value.size

    // Callbacks remembered per item
    val onEdit = remember(viewModel, index) {
        {
            viewModel.editLine(index)
            Unit
        }
    }

    val onSelect = remember(viewModel, index) {
        {
            viewModel.setEditingItem(index)
            Unit
        }
    }

    // Starts editing, records the parent ID as the selection, then scrolls to the top. The scroll
    // is launched because animateScrollToItem suspends.
    val onEditLine = remember(viewModel, item, coroutineScope, listState) {
        {
            viewModel.startEditing(item)
            selectedItemId.value = item.parentItemID.toString()
            coroutineScope.launch {
                listState.animateScrollToItem(0)
            }
            Unit
        }
    }

    // Keyed only on item; the delete dialog opens with this item recorded as the one to delete.
    val onDelete = remember(item) {
        {
            lineToDelete.value = item
            showDeleteDialog.value = true
            Unit
        }
    }

    // Render the LineCard
    LineCard(
        line = item,
        index = index,
        totalItems = totalItems,
        onEdit = onEdit,
        onSelect = onSelect,
        onEditLine = onEditLine,
        onDelete = onDelete
    )
}
