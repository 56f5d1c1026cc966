/*
 * Provides two handlers for work order screens: one turns a menu label into a route and navigates
 * there, the other deletes the currently selected line and reports the outcome with a toast. Both
 * write to Compose state owned by the caller.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.evrevik.portal.models.LinesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.WorkOrderLinesViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// -----------------------------------------------------------------------------
// Option selection → navigation
// -----------------------------------------------------------------------------

internal fun onOptionSelected(
    workOrderID: Int,
    selectedOption: MutableState<String>,
    navController: NavController,
    option: String
) {
    // The selection is recorded before matching, so even a label with no route updates the state.
    selectedOption.value = option
    val wid = workOrderID.toString()
    // Any label not listed maps to null, which skips navigation below.
    val route = when (option) {
        "Details" -> RouteBuilder.workOrderDetails(wid)
        "Notes" -> RouteBuilder.workOrderNotes(wid)
        "Photos" -> RouteBuilder.workOrderPhotos(wid)
        "Attachments" -> RouteBuilder.workOrderAttachments(wid)
        "View" -> RouteBuilder.workOrderView(wid)
        "Tech List" -> RouteBuilder.workOrderTechList(wid)
        "Scope of Work" -> RouteBuilder.workOrderSow(wid)
        "Edit" -> RouteBuilder.workOrderEdit(wid)
        else -> null
    }
    if (route != null) navController.navigate(route)
}

// -----------------------------------------------------------------------------
// Delete handler
// -----------------------------------------------------------------------------

internal fun handleDeleteLine(
    selectedLine: MutableState<LinesModel?>,
    viewModel: WorkOrderLinesViewModel,
    scope: CoroutineScope,
    toastViewModel: ToastViewModel
) {
    // With no line selected, no delete is requested.
    selectedLine.value?.let { line ->
        viewModel.deleteLine(
            line.lineID,
            {
                // The success toast is shown from a coroutine in the caller's scope.
                scope.launch {
                    LineDeletedToast(toastViewModel)()
                }
            },
            {
                scope.launch {
                    // The failure toast receives the error value passed to this callback.
                    LineDeleteErrorToast(toastViewModel, it)()
                }
            }
        )
    }
    // Cleared in every case, even when nothing was selected; the line ID was already read, so the
    // callbacks don't depend on this state.
    selectedLine.value = null
}
