/*
 * Marks the given work order as the one to delete in shared state, then sets the flag that shows
 * the delete dialog, so the dialog reads its target from that state.
 */
package com.evrevik.portal.ui.client

import androidx.compose.runtime.MutableState
import com.evrevik.portal.models.WorkOrdersModel

private class ShowDeleteDialog(
    private val workOrder: WorkOrdersModel,
    private val woToDelete: MutableState<WorkOrdersModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        woToDelete.value = workOrder
        showDeleteDialog.value = true
    }
}
