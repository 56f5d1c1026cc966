/*
 * Renders the work-order list screen: a spinner while loading, then a header dropdown that
 * switches between views with per-view counts, a search card, one card per work order with
 * role-gated actions, pagination, pull-to-refresh, and dialogs for delete, status and payment
 * changes. WorkOrderListView asks for the access level and the stored view once. It then loads the
 * list whenever the view model reports the page size ready or a shared refreshTrigger counter
 * changes. Cards and the delete dialog increment that counter after a successful server call,
 * which reruns the loading effect; a delete may instead step back a page. List data, counts and
 * paging all come from state on WorkOrderViewModel, which these composables observe and call.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Feed
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.WorkOrderStatusModel
import com.evrevik.portal.models.WorkOrdersModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.PaymentService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.ui.components.ClickableEmail
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.NoResultsCard
import com.evrevik.portal.ui.components.PaidModalDialog
import com.evrevik.portal.ui.components.ReusableSearchCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.StatusModalDialog
import com.evrevik.portal.ui.components.UnpaidModalDialog
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.PaymentsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.WorkOrderViewModel
import com.evrevik.portal.viewmodels.factories.PaymentsViewModelFactory
import kotlinx.coroutines.launch

/**
 * Entry composable that crossfades between a centered spinner and the list content, driven by
 * viewModel.loading. accessLevel starts as an empty string and is filled only by the callback.
 * Until then the content treats the user as having no known role: the dropdown offers HoldWO but
 * not CanceledWO, and the Admin- and Manager-only controls stay hidden.
 */
@Composable
fun WorkOrderListView(
    navController: NavController,
    viewModel: WorkOrderViewModel,
    userViewModel: UserViewModel
) {
    var accessLevel by remember { mutableStateOf("") }
    val loading by viewModel.loading.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    // A counter rather than a Boolean, so each increment is a new key for the loading effect
    // below, even for two refreshes in a row. It is passed down as a MutableState so cards can
    // bump it.
    val refreshTrigger = remember { mutableIntStateOf(0) }

    // Load user + view once
    LaunchedEffect(Unit) {
        // Keyed on Unit, so it runs once while this composable stays in composition. Any exception
        // thrown synchronously by either call is swallowed, which leaves accessLevel empty.
        try {
            userViewModel.getAccessLevel { accessLevel = it }
            viewModel.getView()
        } catch (e: Exception) {
        }
    }

    // Only load after pageSize is ready, and also when refreshTrigger changes
    LaunchedEffect(refreshTrigger.intValue, pageSizeReady) {
        // The effect restarts when either key changes but loads only when readiness is true.
        // Example: if the counter goes 0→1 while not ready, nothing loads; when readiness then
        // flips to true, one load runs.
        if (pageSizeReady) {
            viewModel.loadWorkOrders()
        }
    }

    // The content branch leaves composition whenever loading turns true. Everything remembered
    // inside it, such as the delete dialog flags, card dialog state and the list's scroll
    // position, is rebuilt after each load.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "Loading work orders...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        } else {
            // The same refreshTrigger state object goes down, not its value, so increments made
            // deep in the cards reach the effect above.
            WorkOrderListContent(navController, viewModel, accessLevel, refreshTrigger)
        }
    }
}

/**
 * Builds the loaded screen from the view model's flows: a header dropdown, then a lazy list
 * holding the search card, either a no-results card or one WorkOrderCard per work order, and a
 * pagination bar, all under pull-to-refresh. It also hosts the delete confirmation and the toast
 * host. A card's onDelete only records the target work order and opens the dialog here; the actual
 * delete call is made from this dialog.
 */
@Composable
@OptIn(ExperimentalMaterialApi::class)
private fun WorkOrderListContent(
    controller: NavController,
    viewModel: WorkOrderViewModel,
    accessLevel: String,
    refreshTrigger: MutableState<Int>
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the cards
    // that receive it and the ToastHost below share one toast list.
    val toastViewModel: ToastViewModel = androidx.lifecycle.viewmodel.compose.viewModel()
    val workOrders by viewModel.workOrders.collectAsState()
    val page by viewModel.currentPage.collectAsState()
    val pageCount by viewModel.totalPages.collectAsState()
    val totalWoCount by viewModel.totalWoCount.collectAsState()
    val openWoCount by viewModel.openWoCount.collectAsState()
    val completedWoCount by viewModel.completedWoCount.collectAsState()
    val holdWoCount by viewModel.holdWoCount.collectAsState()
    val canceledWoCount by viewModel.canceledWoCount.collectAsState()
    val noResults by viewModel.noResults.collectAsState()
    val workOrderView = viewModel.currentWoView
    val coroutineScope = rememberCoroutineScope()
    val loading by viewModel.loading.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // This flag and the stored target work together: the dialog is shown only when both are set,
    // and every outcome of the delete call clears both.
    val showDeleteDialog = remember { mutableStateOf(false) }
    val workOrderToDelete = remember { mutableStateOf<WorkOrdersModel?>(null) }

    // Pull-to-refresh wiring
    val onRefresh = {
        if (pageSizeReady) {
            // Gated on pageSizeReady like the loading effect, so a pull before the page size is
            // known does nothing. Exceptions thrown by the call are swallowed.
            try {
                viewModel.loadWorkOrders()
            } catch (_: Exception) {
            }
        }
    }
    // The refreshing flag mirrors the view model's loading state, so the indicator follows real
    // loads rather than the pull gesture alone.
    val pullState = rememberPullRefreshState(refreshing = loading, onRefresh = onRefresh)

    // Rebuilt on every composition from accessLevel. Tech gets three views, Admin and Client get
    // all five, and any other value (including the empty one before the callback) gets four:
    // HoldWO but not CanceledWO.
    val options = mutableListOf("AllWO", "OpenWO", "CompletedWO")
    if (accessLevel != "Tech") options.add("HoldWO")
    if (accessLevel == "Admin" || accessLevel == "Client") options.add("CanceledWO")

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Labels read the counts collected above, so they change as the counts change. For
        // example, with openWoCount 12, OpenWO shows as "Open Work Orders (12)". A key outside
        // these five gets an empty label. Selection runs in the composition's coroutine scope.
        HeaderDropdown(
            selectedView = workOrderView.value,
            options = options,
            getDisplayName = { name -> when (name) {
                "AllWO" -> "All Work Orders ($totalWoCount)"
                "OpenWO" -> "Open Work Orders ($openWoCount)"
                "CompletedWO" -> "Completed Work Orders ($completedWoCount)"
                "HoldWO" -> "On Hold Work Orders ($holdWoCount)"
                "CanceledWO" -> "Canceled Work Orders ($canceledWoCount)"
                else -> ""
            }},
            onViewSelected = { name -> coroutineScope.launch { selectWorkOrderView(viewModel, name) } },
            modifier = Modifier.fillMaxWidth()
        )

        // Wrap list in a Box so PullRefreshIndicator can overlay
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullState)
        ) {
            // The search card is the first lazy item, so it scrolls away with the list rather than
            // staying fixed.
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                item { SearchCard(viewModel, accessLevel, controller) }

                // When noResults is true, no work-order cards are emitted at all, even if
                // workOrders still holds items. NoResultsCard receives the current view key.
                if (noResults) {
                    item { NoResultsCard(viewModel.currentWoView.value) }
                } else {
                    // Each card's lambdas capture their own wo, so routes carry that work order's
                    // woID as a string, or its parentID. onClientView falls back to an empty id
                    // when parentID is null.
                    items(workOrders) { wo ->
                        WorkOrderCard(
                            toastViewModel = toastViewModel,
                            workOrderViewModel = viewModel,
                            workOrder = wo,
                            onClientView = { controller.navigate(RouteBuilder.clientView(wo.parentID ?: "")) },
                            onView = { controller.navigate(RouteBuilder.workOrderView(wo.woID.toString())) },
                            onAttachments = { controller.navigate(RouteBuilder.workOrderAttachments(wo.woID.toString())) },
                            onPhotos = { controller.navigate(RouteBuilder.workOrderPhotos(wo.woID.toString())) },
                            onSow = {
                                val clientId = wo.parentID
                                val parentId = wo.parentID
                                if (wo.woType =="&nbsp;") controller.navigate(RouteBuilder.workOrderEditSow(wo.woID.toString()))
                                else {
                                    // Reached when woType is not the literal "&nbsp;", which
                                    // instead opens the SOW editor. Here a null client (parentID)
                                    // makes the SOW button do nothing.
                                    if (clientId != null) {
                                        // An empty parentID opens the SOW editor; any parentID
                                        // opens the work order's SOW view instead.
                                        if (parentId.isNullOrEmpty()) controller.navigate(RouteBuilder.workOrderEditSow(wo.woID.toString()))
                                        else controller.navigate(RouteBuilder.workOrderSow(wo.woID.toString()))
                                    }
                                }
                            },
                            onNotes = {
                                val clientId = wo.parentID
                                val woId = wo.woID
                                if (clientId != null) {
                                    // With a null client (parentID) the tap is ignored.
                                    controller.navigate(RouteBuilder.workOrderNotes(woId.toString()))
                                }
                            },
                            onDetails = { controller.navigate(RouteBuilder.workOrderDetails(wo.woID.toString())) },
                            onTechList = { controller.navigate(RouteBuilder.workOrderTechList(wo.woID.toString())) },
                            onEdit = { controller.navigate(RouteBuilder.workOrderEdit(wo.woID.toString())) },
                            onDelete = {
                                workOrderToDelete.value = wo
                                showDeleteDialog.value = true
                            },
                            accessLevel = accessLevel,
                            refreshTrigger = refreshTrigger
                        )
                    }
                }

                // The bar appears only when there are at least two pages. Page changes go through
                // setPage, not through the refresh counter.
                if (pageCount > 1) {
                item {
                    PaginationBar(
                    page = page,
                    totalPages = pageCount,
                    onPageChange = { p -> viewModel.setPage(p) }
                    )
                   }
                }
            }

            // The pull indicator itself
            PullRefreshIndicator(
                refreshing = loading,
                state = pullState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    }

    // The !! reads below depend on this null check. The confirm lambda reads workOrderToDelete
    // again when the user taps Yes, and at that point it is still set.
    if (showDeleteDialog.value && workOrderToDelete.value != null) {
        DeleteConfirmDialog(
            true,
            title = "Delete Work Order",
            message = "Are you sure you want to delete \"${workOrderToDelete.value!!.woID}\"?",
            onDismiss = { showDeleteDialog.value = false },
            onConfirm = {
                viewModel.deleteWorkOrder(
                    woID = workOrderToDelete.value!!.woID,
                    onSuccess = { message ->
                        // Reset dialog state
                        showDeleteDialog.value = false
                        workOrderToDelete.value = null

                        // If this was the last item on the page, reload from previous page
                        val remaining = viewModel.workOrders.value.size
                        if (remaining == 1 && viewModel.currentPage.value > 1) {
                            // remaining is the list size when success arrives, before any reload.
                            // Example: with one card left on page 3, the page becomes 2. On page
                            // 1, or with two or more cards left, the counter is bumped instead.
                            // This branch does not bump the counter.
                            viewModel.setPage(viewModel.currentPage.value - 1)
                        } else {
                            // Otherwise just trigger a refresh to update counts and list
                            refreshTrigger.value = refreshTrigger.value + 1
                        }

                        // Show success toast
                        toastViewModel.showToast(message, type = ToastType.Success)
                    },
                    onError = { error ->
                        showDeleteDialog.value = false
                        workOrderToDelete.value = null

                        // Show error toast
                        toastViewModel.showToast(error, type = ToastType.Error)
                    }
                )
            },
            confirmButtonText = "Yes",
            dismissButtonText = "No"
        )
    }

    // Render toast messages
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { id -> toastViewModel.dismissToast(id) }
    )
}

/**
 * Top list item. Shows a subtitle with the count for the current view and a search form bound to
 * the view model's searchField and searchValue. Search and Reset do nothing until the page size is
 * ready. The floating action opens the client lookup route built with "WorkOrder".
 */
@Composable
internal fun SearchCard(viewModel: WorkOrderViewModel, accessLevel: String, controller: NavController) {
    // 0) Observe counts, the current view and page-size readiness
    val totalWoCount by viewModel.totalWoCount.collectAsState()
    val openWoCount by viewModel.openWoCount.collectAsState()
    val completedWoCount by viewModel.completedWoCount.collectAsState()
    val holdWoCount by viewModel.holdWoCount.collectAsState()
    val canceledWoCount by viewModel.canceledWoCount.collectAsState()
    val workOrderView = viewModel.currentWoView
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // 1) Map status → label
    val statusLabel = when (workOrderView.value) {
        "OpenWO"      -> "Open"
        "CompletedWO" -> "Completed"
        "HoldWO"      -> "On Hold"
        "CanceledWO"  -> "Canceled"
        else          -> ""
    }

    // 2) Compute plural form
    val count = when (workOrderView.value) {
        "OpenWO"      -> openWoCount
        "CompletedWO" -> completedWoCount
        "HoldWO"      -> holdWoCount
        "CanceledWO"  -> canceledWoCount
        else          -> totalWoCount
    }
    // statusLabel is empty for AllWO and for unknown views, so the text passed begins with a space
    // before "Work Order". Example: OpenWO with a count of 3 passes (3, "Open Work Order").
    val adjustedStatus = PublicFunctions.pluralizeLabel(count, "$statusLabel Work Order")

    // Each pair couples a field name with its display text, offered in this order.
    val searchOptions = listOf(
        "WoID" to "WO #",
        "Ticket" to "Ticket #",
        "CompanyName" to "Company Name",
        "FirstName" to "First Name",
        "LastName" to "Last Name",
        "City" to "City",
        "Zip" to "Zip Code"
    )
    // Read as plain values on each composition. Edits go straight back into the view model's
    // states through the callbacks below, so the search input lives in the view model and survives
    // this card leaving composition.
    val selectedField = viewModel.searchField.value
    val searchValue = viewModel.searchValue.value

    // Clients get no search field choice. The other callbacks are wired the same for every access
    // level.
    ReusableSearchCard(
        subtitle = adjustedStatus,
        searchOptions = searchOptions,
        selectedField = selectedField,
        onSearchFieldChange = { viewModel.searchField.value = it },
        searchValue = searchValue,
        onSearchValueChange = { viewModel.searchValue.value = it },
        showSearchField = accessLevel != "Client",
        onSearchClick = {
            if (pageSizeReady) {
                // The page returns to 1 before the search call, so a search started from a later
                // page begins at the first page. It is set without setPage, whose reload of the
                // unfiltered list would race the search.
                viewModel._currentPage.value = 1
                viewModel.searchWorkOrders()
            }
        },
        onResetClick = {
            if (pageSizeReady) {
                // Clears the search text but keeps the chosen field. The page is set to 1 before
                // the reload is requested.
                viewModel.searchValue.value = ""
                viewModel.setPage(1)
                viewModel.loadWorkOrders()
            }
        },
        onFabClick = {
            controller.navigate(RouteBuilder.lookupClient("WorkOrder"))
        }
    )
}

/**
 * One work order as a card. The header has the client name (tap to open the client) and the WO
 * number. The body has email, status, dates and total, plus the paid flag for admins on completed
 * orders. The footer holds role-gated action buttons. Status and paid taps open dialogs whose save
 * calls go to the view models, and each success bumps refreshTrigger so the list reloads. All
 * navigation is left to the caller's lambdas.
 */
@Composable
internal fun WorkOrderCard(toastViewModel: ToastViewModel, workOrderViewModel: WorkOrderViewModel,
                  workOrder: WorkOrdersModel, onClientView: () -> Unit, onView: () -> Unit,
                  onAttachments: () -> Unit, onPhotos: () -> Unit, onSow: () -> Unit,
                  onNotes: () -> Unit, onDetails: () -> Unit, onTechList: () -> Unit,
                  onEdit: () -> Unit, onDelete: () -> Unit, accessLevel: String,
                  refreshTrigger: MutableState<Int>) {
    // These run on every recomposition of every card. After the first call for a given owner,
    // viewModel(factory) returns the existing PaymentsViewModel, so later factories and services
    // built here are not used to create it.
    val context = LocalContext.current
    val userPreferences = UserPreferences(context)
    val paymentsService = RetrofitClient.createService(PaymentService::class.java)
    val paymentsViewModel: PaymentsViewModel = viewModel(factory = PaymentsViewModelFactory(paymentsService, userPreferences))

    val showStatusDialog = remember { mutableStateOf(false) }
    val showPaidDialog = remember { mutableStateOf(false) }
    val showUnpaidDialog = remember { mutableStateOf(false) }
    val isUnpaidSaving = remember { mutableStateOf(false) }
    // Seeded once when the card enters composition. The status dialog edits these copies, not
    // workOrder, and a null dateCompleted starts as an empty string.
    val currentStatus = remember { mutableStateOf(workOrder.status) }
    val currentDate = remember { mutableStateOf(workOrder.dateCompleted ?: "") }
    val isStatusSaving = remember { mutableStateOf(false) }
    val isPaymentSaving = remember { mutableStateOf(false) }

    StandardCard(
        header = {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 4.dp)
            ) {
                // weight(1f) lets the name take the leftover width and ellipsize to one line,
                // while the WO number keeps its full width.
                Text(
                    PublicFunctions.displayClientName(workOrder.companyName, workOrder.firstName, workOrder.lastName),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier
                        .weight(1f)
                        .clickable(onClick = onClientView)
                        .padding(end = 8.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    "WO# ${workOrder.woID}",
                    color = Color.Gray,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        },
        content = {
            if (!workOrder.email.isNullOrEmpty()) {
                // Shown only when email is neither null nor empty.
                Row(verticalAlignment = Alignment.Top) {
                    Text("Email: ", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    ClickableEmail(workOrder.email)
                }
                Spacer(modifier = Modifier.height(4.dp))
            }
            Row(verticalAlignment = Alignment.Top) {
                Text("Status: ", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                // Exactly four status strings get fixed colors, and any other string is gray.
                // Tapping the status opens the status dialog below.
                Text(
                    workOrder.status,
                    color = when (workOrder.status) {
                        "Open" -> Color(0xFF28A745)
                        "Completed" -> Color(0xFF17A2B8)
                        "Hold" -> Color(0xFFFFC107)
                        "Canceled" -> Color(0xFFDC3545)
                        else -> Color.Gray
                    },
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.clickable { showStatusDialog.value = true }
                )
            }
            Spacer(modifier = Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.Top) {
                Text("Added: ", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Text(PublicFunctions.formatDate(workOrder.dateAdded), fontSize = 14.sp)
            }
            Spacer(modifier = Modifier.height(4.dp))
            if (workOrder.dateCompleted != null && workOrder.dateCompleted != "0001-01-01") {
                // The row is skipped when dateCompleted is null or equal to the literal checked
                // above.
                Row(verticalAlignment = Alignment.Top) {
                    Text("Completed: ", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    Text(PublicFunctions.formatDate(workOrder.dateCompleted), fontSize = 14.sp)
                }
                Spacer(modifier = Modifier.height(4.dp))
            }
            Row(verticalAlignment = Alignment.Top) {
                Text("Total: ", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                // woTotal is nullable, as the 0.00 fallback in the status save shows.
                // formatCurrency receives it unchanged.
                Text(PublicFunctions.formatCurrency(workOrder.woTotal), fontSize = 14.sp, fontWeight = FontWeight.Normal)
            }
            if (accessLevel == "Admin" && workOrder.status == "Completed") {
                // The Paid row appears only for Admin users on Completed orders. The current paid
                // value decides which dialog a tap opens.
                val paidText = if (workOrder.paid) "Yes" else "No"

                Spacer(modifier = Modifier.height(4.dp))
                Row(verticalAlignment = Alignment.Top) {
                    Text(
                        "Paid: ",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )

                    Text(
                        paidText,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.clickable {
                            if (workOrder.paid) {
                                // Already paid → show the unpaid dialog
                                showUnpaidDialog.value = true
                            } else {
                                // Not paid → open the paid dialog
                                showPaidDialog.value = true
                            }
                        }
                    )
                }

            }
        },
        footer = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // View, Attachments, Photos, SOW, Notes and Edit are shown for every access level.
                // Only Details, Team and Delete are gated.
                IconButton(onClick = onView, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Filled.Visibility, contentDescription = "View", tint = Color(0xFF348458))
                }
                Spacer(modifier = Modifier.width(4.dp))
                IconButton(onClick = onAttachments, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Filled.AttachFile, contentDescription = "Attachments", tint = Color(0xFF8C89B4))
                }
                Spacer(modifier = Modifier.width(4.dp))
                IconButton(onClick = onPhotos, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Filled.PhotoLibrary, contentDescription = "Photos", tint = Color(0xFFFFC750))
                }
                Spacer(modifier = Modifier.width(4.dp))
                IconButton(onClick = onSow, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Filled.Assignment, contentDescription = "SOW", tint = Color(0xFFE8923C))
                }
                Spacer(modifier = Modifier.width(4.dp))
                IconButton(onClick = onNotes, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Filled.Notes, contentDescription = "Notes", tint = Color(0xFF3A5A9D))
                }
                // Details appears only for non-Client users on Open work orders whose woType is
                // exactly "Service Ticket".
                if (accessLevel != "Client" && workOrder.status == "Open" && workOrder.woType == "Service Ticket") {
                    Spacer(modifier = Modifier.width(4.dp))
                    IconButton(onClick = onDetails, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Filled.Feed, contentDescription = "Details", tint = Color(0xff3b82f6))
                    }
                }
                // The Team button, which opens the tech list route, is shown only to Admin and
                // Manager.
                if (accessLevel == "Admin" || accessLevel == "Manager") {
                    Spacer(modifier = Modifier.width(4.dp))
                    IconButton(onClick = onTechList, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Filled.Person, contentDescription = "Team", tint = Color(0xFF007BA8))
                    }
                }
                Spacer(modifier = Modifier.width(4.dp))
                IconButton(onClick = onEdit, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Filled.Edit, contentDescription = "Edit", tint = Color(0xFF3489B6))
                }
                // Shown only to Admin. onDelete opens the parent's confirmation dialog and does
                // not delete anything by itself.
                if (accessLevel == "Admin") {
                    Spacer(modifier = Modifier.width(4.dp))
                    IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Filled.Delete, contentDescription = "Delete", tint = Color.Red)
                    }
                }
            }
        }
    )
    // Confirm sends the edited status and date with the card's woID, parentID (empty when null)
    // and woTotal (0.00 when null). On error the dialog stays open with the edits kept, so the
    // user can retry. On success it closes and the counter bump reloads the list.
    if (showStatusDialog.value) {
        StatusModalDialog(
            id = workOrder.woID,
            category = "WorkOrder",
            status = currentStatus.value,
            date = currentDate.value,
            accessLevel = accessLevel,
            onChangeStatus = { currentStatus.value = it },
            onChangeDate = { currentDate.value = it },
            onConfirm = {
                isStatusSaving.value = true
                saveStatus(
                    viewModel = workOrderViewModel,
                    woID = workOrder.woID,
                    parentID = workOrder.parentID ?: "",
                    status = currentStatus.value,
                    date = currentDate.value,
                    woTotal = workOrder.woTotal ?: 0.00,
                    onSuccess = { message ->
                        isStatusSaving.value = false
                        toastViewModel.showToast(message, type = ToastType.Success)
                        showStatusDialog.value = false
                        refreshTrigger.value = refreshTrigger.value + 1
                    },
                    onError = { error ->
                        isStatusSaving.value = false
                        toastViewModel.showToast(error, type = ToastType.Error)
                    }
                )
            },
            onDismiss = { showStatusDialog.value = false }
        )
    }
    // Two chained calls: addPayment first, then markPaid on its success. The dialog closes and
    // isPaymentSaving clears as soon as markPaid is started, before its result is known. A
    // markPaid failure shows only a toast, and the success toast reuses the message from
    // addPayment.
    if (showPaidDialog.value) {
        // woTotal goes from its Double text through BigDecimal with trailing zeros stripped. For
        // example, 150.0 becomes "150" and 12.5 stays "12.5"; a null total gives an empty string.
        PaidModalDialog(
            workOrderId = workOrder.woID,
            clientId = workOrder.parentID ?: "",
            totalCost = workOrder.woTotal?.toString()?.toBigDecimal()?.stripTrailingZeros()?.toPlainString() ?: "",
            isSaving = isPaymentSaving.value,
            onSaveClick = { payment ->
                isPaymentSaving.value = true
                paymentsViewModel.addPayment(
                    model = payment,
                    onSuccess = { message ->
                        isPaymentSaving.value = false
                        workOrderViewModel.markPaid(
                            woID = workOrder.woID,
                            onSuccess = {
                                toastViewModel.showToast(message, type = ToastType.Success)
                                // Reloaded once marked: a reload asked for while markPaid runs
                                // is dropped, as the list loads only when nothing else is loading.
                                refreshTrigger.value = refreshTrigger.value + 1
                            },
                            onError = { error ->
                                toastViewModel.showToast(
                                    error,
                                    type = ToastType.Error
                                )
                            }
                        )
                        showPaidDialog.value = false
                    },
                    onError = { error ->
                        isPaymentSaving.value = false
                        toastViewModel.showToast(error, type = ToastType.Error)
                    }
                )
            },
            onDismiss = { showPaidDialog.value = false }
        )
    }
    // The dialog supplies the work order id and a second flag, which is passed on as
    // deletePayments. On success it closes and bumps the counter. On error it stays open with
    // saving cleared.
    if (showUnpaidDialog.value) {
        UnpaidModalDialog(
            workOrderId = workOrder.woID,
            isSaving = isUnpaidSaving.value,
            onConfirm = { woId, markPaid ->
                isUnpaidSaving.value = true
                workOrderViewModel.markUnpaid(
                    woID = woId,
                    deletePayments = markPaid,
                    onSuccess = { message ->
                        isUnpaidSaving.value = false
                        toastViewModel.showToast(message, type = ToastType.Success)
                        showUnpaidDialog.value = false
                        refreshTrigger.value++            // refresh list
                    },
                    onError = { error ->
                        isUnpaidSaving.value = false
                        toastViewModel.showToast(error, type = ToastType.Error)
                    }
                )
            },
            onDismiss = { showUnpaidDialog.value = false }
        )
    }
}

/**
 * Packs the dialog's values into a WorkOrderStatusModel and hands it to the view model with the
 * callbacks unchanged.
 */
private fun saveStatus(
    viewModel: WorkOrderViewModel,
    woID: Int,
    parentID: String,
    status: String,
    date: String,
    woTotal: Double,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    // The dialog's date is always sent as dateCompleted, whichever status was chosen.
    val workOrderStatusModel = WorkOrderStatusModel(woID = woID, parentID = parentID, status = status, dateCompleted = date, woTotal = woTotal)
    viewModel.saveStatus(workOrderStatusModel, onSuccess, onError)
}

/** Switches the list to another view: the server stores it, and page 1 of that view is loaded. */
private fun selectWorkOrderView(viewModel: WorkOrderViewModel, view: String) = viewModel.changeView(view)
