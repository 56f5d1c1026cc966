/*
 * Renders a client's work orders as a paged, searchable, pull-to-refresh list, with per-order
 * actions for status, payment and deletion. ClientWorkOrders waits for the WorkOrderViewModel's
 * pageSizeReady flag, then gives it the client ID, fetches the access level and the client, and
 * starts the first load. While the view model's loading flag is true, a spinner replaces the list.
 * WorkOrderListContent lays out the header menu, SearchCard, one WorkOrderCard per order and the
 * pager, all reading the same view model's flows. Deletes and the cards' dialog saves ask for a
 * reload by incrementing a counter owned by ClientWorkOrders, and a delete of a page's last row
 * steps back a page instead; toasts go through a shared ToastViewModel.
 */
package com.evrevik.portal.ui.client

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
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material.icons.filled.People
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
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.WorkOrderStatusModel
import com.evrevik.portal.models.WorkOrdersModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.PaymentService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PaidModalDialog
import com.evrevik.portal.ui.components.ReusableSearchCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.StatusModalDialog
import com.evrevik.portal.ui.components.UnpaidModalDialog
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.shared.getClientViewOptions
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.PaymentsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.WorkOrderViewModel
import com.evrevik.portal.viewmodels.factories.PaymentsViewModelFactory
import java.math.BigDecimal

/**
 * Screen entry point for one client's work orders. It owns the state that must survive the list
 * leaving composition during loads: the access level, the client type and the refresh counter. It
 * passes their current values down to WorkOrderListContent.
 */
@Composable
fun ClientWorkOrders(
    navController: NavController,
    clientID: String,
    viewModel: WorkOrderViewModel,
    clientsViewModel: ClientsViewModel,
    userViewModel: UserViewModel
) {
    // client is read here only to take its type once; see the effect below.
    val client by clientsViewModel.client.collectAsState()
    // Both start as "" and are filled asynchronously. The header options and the card permissions
    // are therefore first computed with empty strings, and the list recomposes when these states
    // change.
    val accessLevel = remember { mutableStateOf("") }
    val clientType = remember { mutableStateOf("") }
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val loading by viewModel.loading.collectAsState()
    // Guard flag, set on the first non-null client so that clientType is assigned only once while
    // this screen stays in composition.
    val hasClientBeenLoaded = remember { mutableStateOf(false) }

    // Keyed on clientID and pageSizeReady, so nothing is requested until the view model reports
    // its page size is ready. The block runs again when either key changes; for example,
    // pageSizeReady going from false to true starts the first load.
    LaunchedEffect(clientID, pageSizeReady) {
        if (pageSizeReady) {
            try {
                // getAccessLevel delivers its result through the callback, so accessLevel may
                // still be "" when the loads below start.
                userViewModel.getAccessLevel { value ->
                    accessLevel.value = value
                }
                // setParentID is called before loadWorkOrdersByClientID, so the load is issued
                // after the view model has received this client's ID. The catch swallows any
                // exception these calls throw, and the screen stays as it is.
                viewModel.setParentID(clientID)
                clientsViewModel.getClient(clientID)
                viewModel.loadWorkOrdersByClientID()
            } catch (_: Exception) {}
        }
    }

    // Later emissions of client, including a different non-null client, leave clientType unchanged
    // because the guard is already true.
    LaunchedEffect(client) {
        if (!hasClientBeenLoaded.value && client != null) {
            hasClientBeenLoaded.value = true
            clientType.value = client!!.type
        }
    }

    // Runs whenever refreshKey is incremented by a delete or by a card's save. It is kept here,
    // outside the Crossfade, because the change itself shows the spinner: the increment comes while
    // the list is away.
    val refreshKey = remember { mutableIntStateOf(0) }
    // The > 0 test skips the initial 0, so entering the screen does not load a second time next to
    // the first effect. After one delete the key goes from 0 to 1 and the current page reloads;
    // the next save moves it from 1 to 2, and so on. Reloads are skipped while pageSizeReady is
    // false.
    LaunchedEffect(refreshKey.intValue) {
        if (refreshKey.intValue > 0 && pageSizeReady) viewModel.loadWorkOrdersByClientID()
    }

    // Each branch is its own composition, so when loading turns true the list content leaves
    // composition. Its remembered state (selected option, open dialogs) starts over when it
    // returns.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            // A centered spinner and label fill the space the list would use.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Loading work orders...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // The state values are read here, so a later change to clientType or accessLevel
            // recomposes the list with the new strings. refreshKey is passed as the state object
            // itself so that children can increment it.
            WorkOrderListContent(navController, clientID, clientType.value, viewModel, accessLevel.value, refreshKey)
        }
    }
}

/**
 * Lays out the header menu, search card, work-order cards and pager over the view model's flows,
 * and hosts the delete confirmation and the toasts. Pull-to-refresh, search, paging and delete all
 * drive the same WorkOrderViewModel.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun WorkOrderListContent(
    controller: NavController,
    clientID: String,
    clientType: String,
    viewModel: WorkOrderViewModel,
    accessLevel: String,
    refreshKey: MutableIntState
) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner. Toasts queued here
    // therefore outlive this content's trips out of composition, and the cards below receive that
    // same instance.
    val toastViewModel = viewModel<ToastViewModel>()
    val workOrders by viewModel.workOrders.collectAsState()
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    val noResults by viewModel.noResults.collectAsState()
    // Label shown in the header; it starts as "Work Orders" because this screen is that option.
    var selectedOption by remember { mutableStateOf("Work Orders") }
    val loading by viewModel.loading.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // The dialog needs both the flag and the target. The target is kept in separate state so that
    // the confirm handler knows which order to delete.
    var showDeleteDialog by remember { mutableStateOf(false) }
    var workOrderToDelete by remember { mutableStateOf<WorkOrdersModel?>(null) }

    // refreshing follows the view model's loading flag, so the indicator stops when the load ends.
    // A pull while pageSizeReady is false does nothing.
    val pullRefreshState = rememberPullRefreshState(refreshing = loading, onRefresh = {
        if (pageSizeReady) viewModel.loadWorkOrdersByClientID()
    })


    Column(modifier = Modifier.fillMaxSize()) {
        // Each option maps to a client route built with this clientID. "Tasks" opens the client
        // view route, and choosing "Work Orders" navigates to this screen's own route again. An
        // option not listed in the when only changes the label.
        HeaderDropdown(
            selectedOption = selectedOption,
            options = getClientViewOptions(accessLevel, clientType),
            getOptionLabel = { it },
            onOptionSelected = { option ->
                selectedOption = option
                when (option) {
                    "Quotes" -> controller.navigate(RouteBuilder.clientQuotes(clientID))
                    "Phone Numbers" -> controller.navigate(RouteBuilder.clientPhones(clientID))
                    "Contacts" -> controller.navigate(RouteBuilder.clientContacts(clientID))
                    "Edit" -> controller.navigate(RouteBuilder.clientEdit(clientID))
                    "Notes" -> controller.navigate(RouteBuilder.clientNotes(clientID))
                    "Tasks" -> controller.navigate(RouteBuilder.clientView(clientID))
                    "Users" -> controller.navigate(RouteBuilder.clientUsers(clientID))
                    "Work Orders" -> controller.navigate(RouteBuilder.clientWorkOrders(clientID))
                    "Locations" -> controller.navigate(RouteBuilder.clientLocations(clientID))
                    "Attachments" -> controller.navigate(RouteBuilder.clientAttachments(clientID))
                    "Payments" -> controller.navigate(RouteBuilder.clientPayments(clientID))
                }
            },
            modifier = Modifier.fillMaxWidth()
        )
        Box(modifier = Modifier.fillMaxSize().pullRefresh(pullRefreshState)) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                item {
                    // The search card is always the first row, shown above either the results or
                    // the empty message.
                    SearchCard(viewModel, accessLevel, controller)
                }
                // noResults takes priority: when it is true, the workOrders list is not rendered
                // at all.
                if (noResults) {
                    item {
                        Text(
                            text = "No work orders found",
                            modifier = Modifier.fillMaxWidth().padding(48.dp),
                            textAlign = TextAlign.Center,
                            color = Color.Gray
                        )
                    }
                } else {
                    // Each NavigateTo... call runs during composition with the order's woID as
                    // text, and the function it returns becomes that button's click handler.
                    // onClientView falls back to "" when parentID is null. onDelete only records
                    // the target and opens the dialog; nothing is deleted until the user confirms.
                    items(workOrders) { workOrder ->
                        WorkOrderCard(
                            toastViewModel = toastViewModel,
                            viewModel = viewModel,
                            workOrder = workOrder,
                            onClientView = { controller.navigate(RouteBuilder.clientView(workOrder.parentID ?: "")) },
                            onView = NavigateToWorkOrderView(controller, workOrder.woID.toString()),
                            onAttachments = NavigateToWorkOrderAttachments(controller, workOrder.woID.toString()),
                            onPhotos = NavigateToWorkOrderPhotos(controller, workOrder.woID.toString()),
                            onSow = NavigateToWorkOrderSow(controller, workOrder.woID.toString()),
                            onNotes = NavigateToWorkOrderNotes(controller, workOrder.woID.toString()),
                            onDetails = NavigateToWorkOrderDetails(controller, workOrder.woID.toString()),
                            onTechList = NavigateToWorkOrderTechList(controller, workOrder.woID.toString()),
                            onEdit = NavigateToWorkOrderEdit(controller, workOrder.woID.toString()),
                            onDelete = {
                                workOrderToDelete = workOrder
                                showDeleteDialog = true
                            },
                            accessLevel = accessLevel,
                            refreshCount = refreshKey
                        )
                    }
                }
                // The pager row appears only when there is more than one page. On page 1 of 3,
                // Previous is disabled and Next calls setPage(2); on page 3 of 3, only Previous is
                // enabled.
                if (totalPages > 1) {
                    item {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(8.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            TextButton(
                                onClick = { viewModel.setPage(currentPage - 1) },
                                enabled = currentPage > 1
                            ) {
                                Text("Previous")
                            }
                            Text("Page $currentPage of $totalPages")
                            TextButton(
                                onClick = { viewModel.setPage(currentPage + 1) },
                                enabled = currentPage < totalPages
                            ) {
                                Text("Next")
                            }
                        }
                    }
                }
            }
            // Drawn after the LazyColumn in the same Box, so it sits on top of the list at the top
            // center.
            PullRefreshIndicator(
                refreshing = loading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    }

    // Dismiss only clears the flag. workOrderToDelete keeps the old order until the next onDelete
    // overwrites it, and the dialog stays hidden because both conditions must hold.
    if (showDeleteDialog && workOrderToDelete != null) {
        // After a successful delete of the last row on a page past the first, the view model moves
        // back one page; for example, deleting the only order on page 3 calls setPage(2).
        // Otherwise refreshKey is incremented so the parent effect reloads the current page. The
        // size check reads workOrders.value at the moment the callback runs. On error the dialog
        // closes and only a toast is shown.
        DeleteConfirmDialog(
            show = showDeleteDialog,
            title = "Delete Work Order",
            message = "Are you sure you want to delete \"${workOrderToDelete!!.woID}\"?",
            onDismiss = {
                showDeleteDialog = false
            },
            onConfirm = {
                viewModel.deleteWorkOrder(
                    woID = workOrderToDelete!!.woID,
                    onSuccess = { message ->
                        workOrderToDelete = null
                        showDeleteDialog = false
                        if (viewModel.workOrders.value.size == 1 && viewModel.currentPage.value > 1)
                            viewModel.setPage(viewModel.currentPage.value - 1)
                        else refreshKey.intValue++
                        toastViewModel.showToast(message, com.evrevik.portal.ui.components.toast.ToastType.Success)
                    },
                    onError = { error ->
                        workOrderToDelete = null
                        showDeleteDialog = false
                        toastViewModel.showToast(error, com.evrevik.portal.ui.components.toast.ToastType.Error)
                    }
                )
            },
            confirmText = "Yes",
            dismissText = "No"
        )
    }

    // Shows the toasts queued on toastViewModel by this list, its cards and the delete flow;
    // onDismiss hands the dismissed toast back to the view model.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

/**
 * Binds ReusableSearchCard to the view model's search field, search value and total count. It
 * turns search, clear and lookup clicks into view-model calls or navigation. parentType receives
 * the access level from WorkOrderListContent.
 */
@Composable
private fun SearchCard(
    viewModel: WorkOrderViewModel,
    parentType: String,
    controller: NavController
) {
    val totalWoCount by viewModel.totalWoCount.collectAsState()
    // Read straight from the view model's holders. The change callbacks below write back to the
    // same holders, so the view model keeps the current field and text for the next search.
    val searchField = viewModel.searchField.value
    val searchValue = viewModel.searchValue.value
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // Each pair joins a search field name with its label; the list is rebuilt on every
    // composition.
    val searchFieldOptions = listOf(
        "WoID" to "WO #",
        "Ticket" to "Ticket #",
        "CompanyName" to "Company Name",
        "FirstName" to "First Name",
        "LastName" to "Last Name",
        "City" to "City",
        "Zip" to "Zip Code"
    )
    // The lookup button is hidden when parentType is "Client". Clear always empties the search
    // text, then reloads the client's orders through the normal load rather than
    // searchWorkOrdersByClientID. Both the reload on clear and the search are skipped while
    // pageSizeReady is false.
    ReusableSearchCard(
        totalCount = PublicFunctions.pluralizeLabel(totalWoCount, "Work Order"),
        searchFieldOptions = searchFieldOptions,
        searchField = searchField,
        onSearchFieldChange = { viewModel.searchField.value = it },
        searchValue = searchValue,
        onSearchValueChange = { viewModel.searchValue.value = it },
        showLookupButton = parentType != "Client",
        onSearchClick = {
            // A new search starts at page 1.
            if (pageSizeReady) { viewModel._currentPage.value = 1; viewModel.searchWorkOrdersByClientID() }
        },
        onClearClick = {
            viewModel.searchValue.value = ""
            if (pageSizeReady) viewModel.loadWorkOrdersByClientID()
        },
        onLookupClick = {
            controller.navigate(RouteBuilder.lookupClient("WorkOrder"))
        }
    )
}

/**
 * Shows one work order as a card: a header, detail rows and role-dependent action buttons, plus
 * the status, paid and unpaid dialogs it can open. Navigation and deletion are left to the
 * caller's lambdas, while status and payment changes go straight to the view models. refreshCount
 * is the parent's MutableIntState seen as MutableState<Int>, so incrementing its value changes the
 * same intValue that keys the reload effect in ClientWorkOrders.
 */
@Composable
private fun WorkOrderCard(
    toastViewModel: ToastViewModel,
    viewModel: WorkOrderViewModel,
    workOrder: WorkOrdersModel,
    onClientView: () -> Unit,
    onView: () -> Unit,
    onAttachments: () -> Unit,
    onPhotos: () -> Unit,
    onSow: () -> Unit,
    onNotes: () -> Unit,
    onDetails: () -> Unit,
    onTechList: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    accessLevel: String,
    refreshCount: androidx.compose.runtime.MutableState<Int>
) {
    val context = LocalContext.current
    // viewModel() returns any PaymentsViewModel the owner already holds and uses the factory only
    // when none exists, so all cards share one instance. The service and preferences passed to the
    // factory are still built on each composition.
    val paymentViewModel: PaymentsViewModel = viewModel(
        factory = PaymentsViewModelFactory(
            paymentService = RetrofitClient.createService(PaymentService::class.java),
            preferences = UserPreferences(context)
        )
    )
    // Dialog visibility and saving flags are local to each card. isPaidSaving drives the unpaid
    // dialog, and isSavingPayment drives the paid dialog.
    var showStatusDialog by remember { mutableStateOf(false) }
    var showPaidDialog by remember { mutableStateOf(false) }
    var showUnpaidDialog by remember { mutableStateOf(false) }
    var isPaidSaving by remember { mutableStateOf(false) }
    // Seeded from workOrder once, when the card enters composition. remember has no key, so later
    // values of workOrder.status or dateCompleted do not reset them. A null dateCompleted starts
    // as "".
    var editedStatus by remember { mutableStateOf(workOrder.status) }
    var editedDate by remember { mutableStateOf(workOrder.dateCompleted ?: "") }
    var isSavingStatus by remember { mutableStateOf(false) }
    var isSavingPayment by remember { mutableStateOf(false) }

    // Four known statuses get fixed colors; any other value, including a different spelling, is
    // drawn gray.
    val statusColor = when (workOrder.status) {
        "Open" -> Color(0xFF28A745)
        "Hold" -> Color(0xFFFFC107)
        "Completed" -> Color(0xFF17A2B8)
        "Canceled" -> Color(0xFFDC3545)
        else -> Color.Gray
    }

    StandardCard(
        header = {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the name all the width left after the WO number, and maxLines
                // with an ellipsis truncates a long name instead of pushing the number off the
                // row. Tapping the name opens the client view.
                Text(
                    text = PublicFunctions.displayClientName(
                        workOrder.companyName,
                        workOrder.firstName,
                        workOrder.lastName
                    ),
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.weight(1f).clickable { onClientView() }.padding(end = 8.dp),
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    fontSize = 16.sp
                )
                Text(
                    text = "WO# ${workOrder.woID}",
                    color = Color.Gray,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        },
        content = {
            if (!workOrder.email.isNullOrEmpty()) {
                // The email row and its spacer appear only for a non-empty address.
                Row(verticalAlignment = Alignment.Top) {
                    Text(
                        text = "Email: ",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        text = workOrder.email,
                        fontSize = 14.sp
                    )
                }
                Spacer(modifier = Modifier.height(4.dp))
            }
            Row(verticalAlignment = Alignment.Top) {
                Text(
                    text = "Status: ",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // Tapping the status text opens the status dialog for every access level; the
                // dialog receives the access level itself.
                Text(
                    text = workOrder.status,
                    color = statusColor,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.clickable { showStatusDialog = true }
                )
            }
            Spacer(modifier = Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.Top) {
                Text(
                    text = "Added: ",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = PublicFunctions.formatDate(workOrder.dateAdded),
                    fontSize = 14.sp
                )
            }
            Spacer(modifier = Modifier.height(4.dp))
            if (workOrder.dateCompleted != null && workOrder.dateCompleted != "0001-01-01") {
                // The completed row is skipped when dateCompleted is null or equals the single
                // date string the condition excludes.
                Row(verticalAlignment = Alignment.Top) {
                    Text(
                        text = "Completed: ",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        text = PublicFunctions.formatDate(workOrder.dateCompleted),
                        fontSize = 14.sp
                    )
                }
                Spacer(modifier = Modifier.height(4.dp))
            }
            Row(verticalAlignment = Alignment.Top) {
                Text(
                    text = "Total: ",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // woTotal is passed to formatCurrency as it is, null included.
                Text(
                    text = PublicFunctions.formatCurrency(workOrder.woTotal),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal
                )
            }
            if (accessLevel == "Admin" && workOrder.status == "Completed") {
                // The paid row is shown only to Admin users on Completed orders. Tapping "Yes"
                // opens the unpaid dialog and "No" opens the paid dialog, so each dialog opens
                // only from the state it changes.
                Spacer(modifier = Modifier.height(4.dp))
                val paidDisplay = if (workOrder.paid) "Yes" else "No"
                Row(verticalAlignment = Alignment.Top) {
                    Text(
                        text = "Paid: ",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        text = paidDisplay,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.clickable {
                            if (workOrder.paid) showUnpaidDialog = true
                            else showPaidDialog = true
                        }
                    )
                }
            }
        },
        actions = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The view, attachments, photos, scope of work and notes buttons are shown to
                // everyone. Each optional button brings its own spacer, so gaps appear only
                // between visible buttons.
                IconButton(onClick = onView, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.Visibility, contentDescription = "View/Edit")
                }
                Spacer(modifier = Modifier.width(4.dp))
                IconButton(onClick = onAttachments, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.AttachFile, contentDescription = "Attachments")
                }
                Spacer(modifier = Modifier.width(4.dp))
                IconButton(onClick = onPhotos, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.PhotoLibrary, contentDescription = "Photo Album")
                }
                Spacer(modifier = Modifier.width(4.dp))
                IconButton(onClick = onSow, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.Build, contentDescription = "Scope of Work")
                }
                Spacer(modifier = Modifier.width(4.dp))
                IconButton(onClick = onNotes, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.Notes, contentDescription = "Notes")
                }
                // Details shows only when all three conditions hold, for example for a Manager on
                // an Open "Service Ticket"; the Client access level never sees it.
                if (accessLevel != "Client" && workOrder.status == "Open" && workOrder.woType == "Service Ticket") {
                    Spacer(modifier = Modifier.width(4.dp))
                    IconButton(onClick = onDetails, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.AutoMirrored.Filled.List, contentDescription = "Details")
                    }
                }
                // The techs list is for Admin and Manager only. The Edit button after it is shown
                // to every access level, and Delete only to Admin.
                if (accessLevel == "Admin" || accessLevel == "Manager") {
                    Spacer(modifier = Modifier.width(4.dp))
                    IconButton(onClick = onTechList, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Default.People, contentDescription = "Techs")
                    }
                }
                Spacer(modifier = Modifier.width(4.dp))
                IconButton(onClick = onEdit, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.Edit, contentDescription = "Edit")
                }
                if (accessLevel == "Admin") {
                    Spacer(modifier = Modifier.width(4.dp))
                    IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete")
                    }
                }
            }
        }
    )

    // Edits go to editedStatus and editedDate, so reopening after a cancel shows the last edits
    // rather than the card's values. Save sends them through saveStatus, with parentID defaulting
    // to "" and woTotal to 0.0. On success the dialog closes and refreshCount is incremented; on
    // error it stays open with the edits for another try.
    if (showStatusDialog) {
        StatusModalDialog(
            recordID = workOrder.woID,
            recordType = "WorkOrder",
            currentStatus = editedStatus,
            currentDate = editedDate,
            accessLevel = accessLevel,
            onStatusChange = { editedStatus = it },
            onDateChange = { editedDate = it },
            onSave = {
                isSavingStatus = true
                saveStatus(
                    viewModel, workOrder.woID, workOrder.parentID ?: "",
                    editedStatus, editedDate, workOrder.woTotal ?: 0.0,
                    onSuccess = { msg ->
                        isSavingStatus = false
                        toastViewModel.showToast(msg, com.evrevik.portal.ui.components.toast.ToastType.Success)
                        showStatusDialog = false
                        refreshCount.value++
                    },
                    onError = { err -> isSavingStatus = false
                        toastViewModel.showToast(err, com.evrevik.portal.ui.components.toast.ToastType.Error)
                    }
                )
            },
            onDismiss = { showStatusDialog = false }
        )
    }

    // The payment is stored first, and markPaid starts only after addPayment succeeds. The dialog
    // then closes, and the list refresh is requested once markPaid finishes. The success
    // toast carries addPayment's message and appears only if markPaid also succeeds. If addPayment
    // fails, the dialog stays open and the order is not marked.
    if (showPaidDialog) {
        // Plain decimal text of the total without trailing zeros; "" when there is no total
        val totalFormatted = workOrder.woTotal?.let { BigDecimal(it.toString()).stripTrailingZeros().toPlainString() } ?: ""
        // woTotal reaches the dialog as that text. For example, 150.0 becomes "150.0",
        // stripTrailingZeros gives 1.5E+2, and toPlainString yields "150"; 12.5 stays "12.5".
        // isSavingPayment is cleared before markPaid starts, so the dialog shows no saving state
        // during that call.
        PaidModalDialog(
            woId = workOrder.woID,
            parentId = workOrder.parentID ?: "",
            woTotal = totalFormatted,
            savingPayment = isSavingPayment,
            onSave = { payment ->
                isSavingPayment = true
                paymentViewModel.addPayment(
                    model = payment,
                    onSuccess = { msg ->
                        isSavingPayment = false
                        viewModel.markPaid(
                            woID = workOrder.woID,
                            onSuccess = { _ ->
                                toastViewModel.showToast(msg, com.evrevik.portal.ui.components.toast.ToastType.Success)
                                refreshCount.value++
                            },
                            onError = { e ->
                                toastViewModel.showToast(e, com.evrevik.portal.ui.components.toast.ToastType.Error)
                                refreshCount.value++
                            }
                        )
                        showPaidDialog = false
                    },
                    onError = { err ->
                        isSavingPayment = false
                        toastViewModel.showToast(err, com.evrevik.portal.ui.components.toast.ToastType.Error)
                    }
                )
            },
            onDismiss = { showPaidDialog = false }
        )
    }

    // onMark passes the dialog's woId and disable flag straight to markUnpaid. Success closes the
    // dialog and increments refreshCount; failure keeps it open and shows a toast. isPaidSaving is
    // set before the call and cleared in both outcomes.
    if (showUnpaidDialog) {
        UnpaidModalDialog(
            woId = workOrder.woID,
            savingPayment = isPaidSaving,
            onMark = { woId, disable ->
                isPaidSaving = true
                viewModel.markUnpaid(woId, disable,
                    onSuccess = { msg ->
                        isPaidSaving = false
                        toastViewModel.showToast(msg, com.evrevik.portal.ui.components.toast.ToastType.Success)
                        showUnpaidDialog = false
                        refreshCount.value++
                    },
                    onError = { err ->
                        isPaidSaving = false
                        toastViewModel.showToast(err, com.evrevik.portal.ui.components.toast.ToastType.Error)
                    }
                )
            },
            onDismiss = { showUnpaidDialog = false }
        )
    }
}

/**
 * Packs a status edit into a WorkOrderStatusModel and hands it, with both callbacks, to
 * WorkOrderViewModel.saveStatus.
 */
private fun saveStatus(
    viewModel: WorkOrderViewModel,
    woId: Int, parentId: String,
    status: String, date: String?, woTotal: Double,
    onSuccess: (String) -> Unit, onError: (String) -> Unit
) {
    // date may be null in this signature, but from WorkOrderCard it is never null, because
    // editedDate starts as "" when dateCompleted is missing.
    val dto = WorkOrderStatusModel(woID = woId, parentID = parentId, status = status, dateCompleted = date, woTotal = woTotal)
    viewModel.saveStatus(dto, onSuccess, onError)
}
