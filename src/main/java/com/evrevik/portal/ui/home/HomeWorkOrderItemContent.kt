/*
 * Renders one work-order row of a lazy list by looking up the work order at the given index,
 * building a handler for each card action and passing them, with the shared view models, to
 * WorkOrderCard. Most handlers are remembered per nav controller and work order id, and the delete
 * handler per work order.
 */
package com.evrevik.portal.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavController

import com.evrevik.portal.models.WorkOrdersModel
import com.evrevik.portal.ui.workorders.DeleteWorkOrderAction
import com.evrevik.portal.ui.workorders.WorkOrderCard
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.WorkOrderViewModel

import kotlin.jvm.internal.Ref

/**
 * The mutable states belong to the caller, so the card's delete handler and refresh counter act on
 * state the parent screen also reads.
 */
class HomeWorkOrderItemContent(
    private val items: List<WorkOrdersModel>,
    private val toastViewModel: ToastViewModel,
    private val workOrderViewModel: WorkOrderViewModel,
    private val navController: NavController,
    private val refreshTrigger: MutableIntState,
    private val woToDelete: MutableState<WorkOrdersModel?>,
    private val showWoDeleteDialog: MutableState<Boolean>,
    private val accessLevel: State<String>,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index must be within items, or the list lookup throws.
        val item = items[index]
        // The id is turned into text once and serves both as a remember key and as the argument of
        // every navigation handler.
        val woId = item.woID.toString()
        // Shared by reference with the parent-link action; not remembered across recompositions
        val parentId = Ref.ObjectRef<String>()
        // A missing parent id becomes an empty string, so the parent-link handler gets a non-null
        // value.
        parentId.element = item.parentID ?: ""

        val onView = remember(navController, woId) { WorkOrderViewNavigation(navController, woId) }
        val onAttachments = remember(navController, woId) { WorkOrderAttachmentsNavigation(navController, woId) }
        val onPhotos = remember(navController, woId) { WorkOrderPhotosNavigation(navController, woId) }
        val onSow = remember(navController, woId) { WorkOrderSowNavigation(navController, woId) }
        val onNotes = remember(navController, woId) { WorkOrderNotesNavigation(navController, woId) }
        val onDetails = remember(navController, woId) { WorkOrderDetailsNavigation(navController, woId) }
        val onTechList = remember(navController, woId) { NavigateToWorkOrderTechList(navController, woId) }
        val onEdit = remember(navController, woId) { NavigateToWorkOrderEdit(navController, woId) }
        // The whole item is the key, so a changed work order with the same id gets a new handler.
        val onDelete = remember(item) { DeleteWorkOrderAction(item, woToDelete, showWoDeleteDialog) }
        // This handler is created again on every recomposition, unlike the remembered ones above.
        val onClickParent = ParentClientViewNavigation(navController, parentId)

        // Reading accessLevel.value here ties this row's recomposition to changes in the access
        // level.
        WorkOrderCard(
            toastViewModel = toastViewModel,
            workOrderViewModel = workOrderViewModel,
            workOrder = item,
            onClientView = onClickParent,
            onView = onView,
            onAttachments = onAttachments,
            onPhotos = onPhotos,
            onSow = onSow,
            onNotes = onNotes,
            onDetails = onDetails,
            onTechList = onTechList,
            onEdit = onEdit,
            onDelete = onDelete,
            accessLevel = accessLevel.value,
            refreshTrigger = refreshTrigger,
        )
    }
}
