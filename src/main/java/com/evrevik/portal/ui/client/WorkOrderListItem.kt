/*
 * Draws one row of a lazy list of work orders: invoke takes the WorkOrdersModel at the given index
 * from items and passes it to WorkOrderCard with one click handler per action. Eight navigation
 * handlers come from navController and the work order id, and each is cached in a composer slot,
 * so recomposition reuses them while the controller and id stay the same. The parent handler uses
 * the parent id and is not cached. Deleting writes to woToDelete and showDeleteDialog, states
 * shared with the caller, while accessLevel and refreshTrigger pass straight to the card.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavController
import com.evrevik.portal.models.WorkOrdersModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.WorkOrderViewModel

/**
 * One instance serves every index; items is untyped, so each element is cast when its row is
 * drawn.
 */
class WorkOrderListItem(
    val items: List<*>,
    val toastViewModel: ToastViewModel,
    val viewModel: WorkOrderViewModel,
    val navController: NavController,
    val accessLevel: String,
    val refreshTrigger: MutableIntState,
    val woToDelete: MutableState<WorkOrdersModel?>,
    val showDeleteDialog: MutableState<Boolean>
): Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // A zero field in changed means unknown, so the composer is asked: the scope adds 4 when
        // changed or 2 when the same, and the index adds 32 or 16; an unchanged scope and a new
        // index add 2 and 32.
        var dirty = changed
        if ((changed and 0x6) == 0) dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        if ((changed and 0x30) == 0) dirty = dirty or (if (composer.changed(index)) 32 else 16)
        // The first argument is false only when the masked bits equal 0x92, which needs the scope
        // and index bits 2 and 16 set; only then may the composer skip the body.
        if (composer.shouldExecute((dirty and 0x93) != 0x92, dirty and 0x1)) {
            if (isTraceInProgress())
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            // Elements must be WorkOrdersModel; any other type makes this cast throw.
            val model: WorkOrdersModel = items[index] as WorkOrdersModel
            // Closed after the card is drawn; every start below must meet its end in the same
            // order for the composer's groups to stay balanced.
            composer.startReplaceGroup(1606237216)
            val woId = model.woID.toString()
            // A null parent id becomes an empty string, and this handler is rebuilt on every run
            // rather than cached.
            val parentId = model.parentID ?: ""
            val onParentClick = navController.NavigateToParentWorkOrder(parentId)

            // Each navigation handler is remembered and only rebuilt when the controller or the id changes.
            composer.startReplaceGroup(-640911035)
            // changedInstance compares the controller by identity and changed compares the id by
            // equality, so a recomposition with the same controller and id "42" reuses the stored
            // lambda.
            val woClickInvalid = composer.changedInstance(navController) or composer.changed(woId)
            var woClickValue = composer.rememberedValue()
            // Composer.Empty marks a slot never written, so the first run always builds and stores
            // the handler.
            if (woClickInvalid || woClickValue === Composer.Empty) {
                woClickValue = navController.NavigateToWorkOrderDetail(woId)
                composer.updateRememberedValue(woClickValue)
            }
            val onWOClick = woClickValue as () -> Unit
            composer.endReplaceGroup()

            // Each handler sits in its own group with a distinct key, so no two handlers share a
            // remembered slot.
            composer.startReplaceGroup(-640906892)
            val editInvalid = composer.changedInstance(navController) or composer.changed(woId)
            var editValue = composer.rememberedValue()
            if (editInvalid || editValue === Composer.Empty) {
                editValue = navController.NavigateToWorkOrderEdit(woId)
                composer.updateRememberedValue(editValue)
            }
            val onEdit = editValue as () -> Unit
            composer.endReplaceGroup()

            composer.startReplaceGroup(-640903441)
            val scheduleInvalid = composer.changedInstance(navController) or composer.changed(woId)
            var scheduleValue = composer.rememberedValue()
            if (scheduleInvalid || scheduleValue === Composer.Empty) {
                scheduleValue = navController.NavigateToWorkOrderSchedule(woId)
                composer.updateRememberedValue(scheduleValue)
            }
            val onSchedule = scheduleValue as () -> Unit
            composer.endReplaceGroup()

            composer.startReplaceGroup(-640900244)
            val attachmentsInvalid = composer.changedInstance(navController) or composer.changed(woId)
            var attachmentsValue = composer.rememberedValue()
            if (attachmentsInvalid || attachmentsValue === Composer.Empty) {
                attachmentsValue = navController.NavigateToWorkOrderAttachments(woId)
                composer.updateRememberedValue(attachmentsValue)
            }
            val onAttachments = attachmentsValue as () -> Unit
            composer.endReplaceGroup()

            composer.startReplaceGroup(-640897074)
            val notesInvalid = composer.changedInstance(navController) or composer.changed(woId)
            var notesValue = composer.rememberedValue()
            if (notesInvalid || notesValue === Composer.Empty) {
                notesValue = navController.NavigateToWorkOrderNotes(woId)
                composer.updateRememberedValue(notesValue)
            }
            val onNotes = notesValue as () -> Unit
            composer.endReplaceGroup()

            composer.startReplaceGroup(-640893776)
            val tasksInvalid = composer.changedInstance(navController) or composer.changed(woId)
            var tasksValue = composer.rememberedValue()
            if (tasksInvalid || tasksValue === Composer.Empty) {
                tasksValue = navController.NavigateToWorkOrderTasks(woId)
                composer.updateRememberedValue(tasksValue)
            }
            val onTasks = tasksValue as () -> Unit
            composer.endReplaceGroup()

            composer.startReplaceGroup(-640890383)
            val historyInvalid = composer.changedInstance(navController) or composer.changed(woId)
            var historyValue = composer.rememberedValue()
            if (historyInvalid || historyValue === Composer.Empty) {
                historyValue = navController.NavigateToWorkOrderHistory(woId)
                composer.updateRememberedValue(historyValue)
            }
            val onHistory = historyValue as () -> Unit
            composer.endReplaceGroup()

            composer.startReplaceGroup(-640887091)
            val reportInvalid = composer.changedInstance(navController) or composer.changed(woId)
            var reportValue = composer.rememberedValue()
            if (reportInvalid || reportValue === Composer.Empty) {
                reportValue = navController.NavigateToWorkOrderReport(woId)
                composer.updateRememberedValue(reportValue)
            }
            val onReport = reportValue as () -> Unit
            composer.endReplaceGroup()

            // Deleting only marks the work order and opens the confirmation dialog.
            composer.startReplaceGroup(-640883777)
            // Keyed only on the model instance, so a new WorkOrdersModel object for the same work
            // order rebuilds this lambda.
            val deleteInvalid = composer.changedInstance(model)
            var deleteValue = composer.rememberedValue()
            if (deleteInvalid || deleteValue === Composer.Empty) {
                // Captures model, so the tapped row's work order is what woToDelete receives.
                deleteValue = {
                    woToDelete.value = model
                    showDeleteDialog.value = true
                }
                composer.updateRememberedValue(deleteValue)
            }
            val onDelete = deleteValue as () -> Unit
            composer.endReplaceGroup()

            // Passes the model, all ten handlers and the shared refreshTrigger to the card, along
            // with the composer.
            WorkOrderCard(
                toastViewModel,
                viewModel,
                model,
                onParentClick,
                onWOClick,
                onEdit,
                onSchedule,
                onAttachments,
                onNotes,
                onTasks,
                onHistory,
                onReport,
                onDelete,
                accessLevel,
                refreshTrigger,
                composer,
                0,
                24576
            )
            composer.endReplaceGroup()
            // Checked again so a trace is ended only if one is running.
            if (isTraceInProgress())
                traceEventEnd()
        } else {
            // The row's previous output is kept and no handler is rebuilt.
            composer.skipToGroupEnd()
        }
    }
}
