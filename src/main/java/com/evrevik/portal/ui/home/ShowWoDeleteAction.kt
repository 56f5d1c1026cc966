package com.evrevik.portal.ui.home

import androidx.compose.runtime.MutableState

import com.evrevik.portal.models.WorkOrdersModel

internal class ShowWoDeleteAction(
    private val workOrder: WorkOrdersModel,
    private val woToDelete: MutableState<WorkOrdersModel>,
    private val showWoDeleteDialog: MutableState<Boolean>
) : () -> Unit {
    /**
     * The work order is set before the dialog flag so the dialog opens with it selected.
     */
    override fun invoke() {
        // Set the work order to delete
        woToDelete.value = workOrder
        // Show the work order delete dialog box
        showWoDeleteDialog.value = true
    }
}
