/*
 * Adds the work order screens to a Compose navigation graph, so each one can be opened by its
 * route. Each destination reads its ID from the back stack entry's path arguments and gets its
 * view models from the provider helpers. It then draws the screen inside MainLayout, passing the
 * same navController through. Routes come from RouteBuilder with a literal "{name}" placeholder,
 * and that name must match the key passed to getString.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.helpers.provideWorkOrderAttachmentsViewModel
import com.evrevik.portal.helpers.provideWorkOrderLinesViewModel
import com.evrevik.portal.helpers.provideWorkOrderNotesViewModel
import com.evrevik.portal.helpers.provideWorkOrderPhotosViewModel
import com.evrevik.portal.helpers.provideWorkOrderTechListViewModel
import com.evrevik.portal.helpers.provideWorkOrderViewModel
import com.evrevik.portal.ui.layout.MainLayout
import com.evrevik.portal.ui.workorders.AddWorkOrderNote
import com.evrevik.portal.ui.workorders.EditWorkOrder
import com.evrevik.portal.ui.workorders.EditWorkOrderNote
import com.evrevik.portal.ui.workorders.EditWorkOrderPhoto
import com.evrevik.portal.ui.workorders.EditWorkOrderSow
import com.evrevik.portal.ui.workorders.NewWorkOrderPhotos
import com.evrevik.portal.ui.workorders.SortWorkOrderPhotos
import com.evrevik.portal.ui.workorders.WorkOrderAttachments
import com.evrevik.portal.ui.workorders.WorkOrderDetails
import com.evrevik.portal.ui.workorders.WorkOrderListView
import com.evrevik.portal.ui.workorders.WorkOrderNotes
import com.evrevik.portal.ui.workorders.WorkOrderPhotos
import com.evrevik.portal.ui.workorders.WorkOrderSow
import com.evrevik.portal.ui.workorders.WorkOrderTechList
import com.evrevik.portal.ui.workorders.ViewWorkOrder

/**
 * This is an extension on NavGraphBuilder, so it must be called inside a NavHost builder block.
 * All screens share the controller passed in, so navigating from any of them moves the same back
 * stack.
 */
fun NavGraphBuilder.workOrderRoutes(navController: NavHostController) {
    // The list route takes no path argument. The screen gets the work order view model and the
    // user view model, both created before MainLayout is composed.
    composable(RouteBuilder.workOrders()) {
        val workOrderViewModel = provideWorkOrderViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController) {
            WorkOrderListView(navController, workOrderViewModel, userViewModel)
        }
    }
    // Passing "{woID}" makes the route a pattern with a woID path argument. On the next line, a
    // missing or non-numeric value becomes 0 through toIntOrNull, so "42" gives 42 and "abc" gives
    // 0.
    composable(RouteBuilder.workOrderView("{woID}")) { backStackEntry ->
        val woID = backStackEntry.arguments?.getString("woID")?.toIntOrNull() ?: 0
        val workOrderViewModel = provideWorkOrderViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController) {
            ViewWorkOrder(navController, woID, workOrderViewModel, userViewModel)
        }
    }
    // The edit screen gets only the work order view model, not the user view model.
    composable(RouteBuilder.workOrderEdit("{woID}")) { backStackEntry ->
        val woID = backStackEntry.arguments?.getString("woID")?.toIntOrNull() ?: 0
        val workOrderViewModel = provideWorkOrderViewModel()
        MainLayout(navController) {
            EditWorkOrder(navController, woID, workOrderViewModel)
        }
    }
    // The details screen uses the lines view model instead of the work order view model.
    composable(RouteBuilder.workOrderDetails("{woID}")) { backStackEntry ->
        val woID = backStackEntry.arguments?.getString("woID")?.toIntOrNull() ?: 0
        val workOrderLinesViewModel = provideWorkOrderLinesViewModel()
        MainLayout(navController) {
            WorkOrderDetails(navController, woID, workOrderLinesViewModel)
        }
    }
    // Here woID stays a String that is never converted to a number. A missing argument becomes
    // "0", and a value like "abc" is passed through unchanged.
    composable(RouteBuilder.workOrderTechList("{woID}")) { backStackEntry ->
        val woID = backStackEntry.arguments?.getString("woID") ?: "0"
        val workOrderTechListViewModel = provideWorkOrderTechListViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController) {
            WorkOrderTechList(navController, woID, workOrderTechListViewModel, userViewModel)
        }
    }
    // The statement of work edit screen and the view screen below read woID the same way and share
    // the same provider.
    composable(RouteBuilder.workOrderEditSow("{woID}")) { backStackEntry ->
        val woID = backStackEntry.arguments?.getString("woID")?.toIntOrNull() ?: 0
        val workOrderViewModel = provideWorkOrderViewModel()
        MainLayout(navController) {
            EditWorkOrderSow(navController, woID, workOrderViewModel)
        }
    }
    composable(RouteBuilder.workOrderSow("{woID}")) { backStackEntry ->
        val woID = backStackEntry.arguments?.getString("woID")?.toIntOrNull() ?: 0
        val workOrderViewModel = provideWorkOrderViewModel()
        MainLayout(navController) {
            WorkOrderSow(navController, woID, workOrderViewModel)
        }
    }
    // The notes list gets the user view model alongside the notes view model.
    composable(RouteBuilder.workOrderNotes("{woID}")) { backStackEntry ->
        val woID = backStackEntry.arguments?.getString("woID")?.toIntOrNull() ?: 0
        val workOrderNotesViewModel = provideWorkOrderNotesViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController) {
            WorkOrderNotes(navController, woID, workOrderNotesViewModel, userViewModel)
        }
    }
    // The create-note route takes the parent work order's ID, not a note ID.
    composable(RouteBuilder.createWorkOrderNote("{woID}")) { backStackEntry ->
        val woID = backStackEntry.arguments?.getString("woID")?.toIntOrNull() ?: 0
        val workOrderNotesViewModel = provideWorkOrderNotesViewModel()
        // The Unit key makes this effect run once when the destination enters composition, not on
        // each recomposition. Its coroutine starts after the first composition, so
        // AddWorkOrderNote may draw once before setParentID has run.
        LaunchedEffect(Unit) {
            workOrderNotesViewModel.setParentID(woID)
        }
        MainLayout(navController) {
            AddWorkOrderNote(navController, woID, workOrderNotesViewModel)
        }
    }
    // The note's ID is kept as a String, with "0" when it is missing, and no numeric conversion is
    // done.
    composable(RouteBuilder.editWorkOrderNote("{noteID}")) { backStackEntry ->
        val noteID = backStackEntry.arguments?.getString("noteID") ?: "0"
        val workOrderNotesViewModel = provideWorkOrderNotesViewModel()
        MainLayout(navController) {
            EditWorkOrderNote(navController, noteID, workOrderNotesViewModel)
        }
    }
    // Attachments follow the same woID parsing, with 0 as the fallback.
    composable(RouteBuilder.workOrderAttachments("{woID}")) { backStackEntry ->
        val woID = backStackEntry.arguments?.getString("woID")?.toIntOrNull() ?: 0
        val workOrderAttachmentsViewModel = provideWorkOrderAttachmentsViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController) {
            WorkOrderAttachments(navController, woID, workOrderAttachmentsViewModel, userViewModel)
        }
    }
    // The photos list, new photos, edit photo and sort photos screens all get their view model
    // from provideWorkOrderPhotosViewModel.
    composable(RouteBuilder.workOrderPhotos("{woID}")) { backStackEntry ->
        val woID = backStackEntry.arguments?.getString("woID")?.toIntOrNull() ?: 0
        val workOrderPhotosViewModel = provideWorkOrderPhotosViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController) {
            WorkOrderPhotos(navController, woID, workOrderPhotosViewModel, userViewModel)
        }
    }
    composable(RouteBuilder.workOrderNewPhotos("{woID}")) { backStackEntry ->
        val woID = backStackEntry.arguments?.getString("woID")?.toIntOrNull() ?: 0
        val workOrderPhotosViewModel = provideWorkOrderPhotosViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController) {
            NewWorkOrderPhotos(navController, woID, workOrderPhotosViewModel, userViewModel)
        }
    }
    // This route is keyed by photoID rather than woID, so the edit screen gets the photo's own ID,
    // with 0 when it is missing or not numeric.
    composable(RouteBuilder.editWorkOrderPhoto("{photoID}")) { backStackEntry ->
        val photoID = backStackEntry.arguments?.getString("photoID")?.toIntOrNull() ?: 0
        val workOrderPhotosViewModel = provideWorkOrderPhotosViewModel()
        MainLayout(navController) {
            EditWorkOrderPhoto(navController, photoID, workOrderPhotosViewModel)
        }
    }
    // The sort screen receives the work order ID and the user view model, the same as the photos
    // list.
    composable(RouteBuilder.workOrderSortPhotos("{woID}")) { backStackEntry ->
        val woID = backStackEntry.arguments?.getString("woID")?.toIntOrNull() ?: 0
        val workOrderPhotosViewModel = provideWorkOrderPhotosViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController) {
            SortWorkOrderPhotos(navController, woID, workOrderPhotosViewModel, userViewModel)
        }
    }
}
