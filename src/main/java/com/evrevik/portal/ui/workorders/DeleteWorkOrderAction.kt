/*
 * Click callback for deleting one work order: it stores that order in shared Compose state, then
 * sets the flag that shows the delete dialog.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.runtime.MutableState

import com.evrevik.portal.models.WorkOrdersModel

// Delete work order callback: store WO and show dialog
internal class DeleteWorkOrderAction(
    private val workOrder: WorkOrdersModel,
    private val woToDeleteDelegate: MutableState<WorkOrdersModel?>,
    private val showDeleteDialogDelegate: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        woToDeleteDelegate.value = workOrder
        showDeleteDialogDelegate.value = true
    }
}
