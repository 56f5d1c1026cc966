package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController

import com.evrevik.portal.models.WorkOrdersModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.WorkOrderViewModel

/**
 * Per-row renderer for a work-order list. The MutableState holders are shared with the caller, so
 * a delete action on a row writes into state the caller also reads.
 */
class WorkOrderItemContent(
    private val items: List<WorkOrdersModel>,
    private val toastViewModel: ToastViewModel,
    private val viewModel: WorkOrderViewModel,
    private val navController: NavController,
    private val accessLevel: String?,
    private val refreshTrigger: MutableState<Boolean>,
    private val woToDelete: MutableState<WorkOrdersModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) {
    /**
     * Declared on LazyItemScope, so it can only be called from inside a lazy list item block.
     */
    @Composable
    fun LazyItemScope.Content(i: Int) {
        // Precondition: i must be in 0 until items.size, or this throws IndexOutOfBoundsException.
        val item = items[i]
        // Normalise types at the call site so every downstream function receives
        // a non-null String.
        val id = item.woID.toString()      // String (non-null)
        // A null parentID becomes "", so the spectrum action always receives a non-null String.
        val parent = item.parentID ?: ""   // String (never null)

        // Uses the parent ID rather than this order's own ID.
        val onSpectrum = WorkOrderActionSpectrum(navController, parent)

        // Each remember() caches the lambda and only creates a new one when
        // its keys change, preventing a new function instance on every
        // recomposition.
        val onInterference = remember(navController, id) { WorkOrderActionInterference(navController, id) }
        val onHealthcheck  = remember(navController, id) { WorkOrderActionHealthcheck(navController, id) }
        val onPunchList    = remember(navController, id) { WorkOrderActionPunchList(navController, id) }
        val onDocuments    = remember(navController, id) { WorkOrderActionDocuments(navController, id) }
        val onPhotos       = remember(navController, id) { WorkOrderActionPhotoReportOLM(navController, id) }
        val onTimeTracker  = remember(navController, id) { WorkOrderActionTimeTracker(navController, id) }
        val onLabor        = remember(navController, id) { WorkOrderActionTimeTrackerLabor(navController, id) }
        val onCableTrack   = remember(navController, id) { WorkOrderActionCableTrack(navController, id) }
        // Keyed on the item because the lambda captures it.
        val onDelete       = remember(item) { WorkOrderActionDeleteCard(item, woToDelete, showDeleteDialog) }

        WorkOrderCard(
            toastViewModel, viewModel, item,
            onSpectrum, onInterference, onHealthcheck, onPunchList,
            onDocuments, onPhotos, onTimeTracker, onLabor, onCableTrack, onDelete,
            accessLevel, refreshTrigger
        )
    }
}
