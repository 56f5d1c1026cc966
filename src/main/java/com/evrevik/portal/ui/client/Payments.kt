/*
 * Renders a client's payments screen. ClientPaymentsListView holds the state that must survive
 * reloads: the refresh counter, client type, access level, export bytes and the file-save
 * launcher. It waits for pageSizeReady before fetching the access level and client, records the
 * client type once, and reloads payments whenever the counter changes. While loading it shows a
 * spinner; otherwise PaymentsListContent draws the view dropdown, the search card, the list,
 * pagination, pull-to-refresh and a delete dialog. Export flows from SearchCard, which stores the
 * bytes in the shared fileBytes and launches the launcher, back to the launcher's callback here,
 * which writes them to the chosen URI.
 */
package com.evrevik.portal.ui.client

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.PaymentsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.DeleteIcon
import com.evrevik.portal.ui.components.EditIcon
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PaginationControls
import com.evrevik.portal.ui.components.PaymentsSearchCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getClientViewOptions
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.PaymentsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

@Composable
fun ClientPaymentsListView(navController: NavController, clientID: String, viewModel: PaymentsViewModel, clientsViewModel: ClientsViewModel, userViewModel: UserViewModel) {
    val loading = viewModel.loading.collectAsState()
    // Each increment restarts the LaunchedEffect keyed on this value and reloads the payments. It
    // starts at 0, so that effect also runs once on first composition.
    val refreshTrigger = remember { mutableIntStateOf(0)
    }
    val client = clientsViewModel.client.collectAsState()
    // These stay empty until the client and access level arrive, and getClientViewOptions receives
    // the empty strings until then.
    val clientType = remember { mutableStateOf("") }
    val accessLevel = remember { mutableStateOf("") }
    val pageSizeReady = viewModel.pageSizeReady.collectAsState()

    val context = LocalContext.current
    val toast = viewModel<ToastViewModel>()
    // Carries the export buffer from SearchCard's onSuccess to the launcher callback below, so it
    // must be set before launch is called.
    val fileBytes = remember { mutableStateOf<ByteArray?>(null) }

    // The launcher's input is the suggested file name. Its result is the chosen document URI, or
    // null when the user backs out of the picker.
    val createFileLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument("application/octet-stream")
    ) { uri ->
        if (uri != null && fileBytes.value != null) {
            // Exceptions from opening or writing the stream end up here, and the toast shows their
            // localized message.
            try {
                // openOutputStream may return null, which falls through to the elvis branch and
                // its error toast. use closes the stream even when write throws.
                context.contentResolver.openOutputStream(uri)?.use { output ->
                    output.write(fileBytes.value!!)
                    toast.showToast("File saved successfully!", ToastType.Success)
                } ?: toast.showToast("Unable to open output stream.", ToastType.Error)
            } catch (e: Exception) {
                toast.showToast("Failed to save file: ${e.localizedMessage}", ToastType.Error)
            }
        } else {
            // One message covers both a cancelled picker (null uri) and a missing buffer.
            toast.showToast("File export canceled or empty data.", ToastType.Error)
        }
    }

    // Keyed on pageSizeReady so the effect runs again when the flag flips. For example, first
    // composition with false returns at once, and the later switch to true performs the fetch.
    LaunchedEffect(clientID, pageSizeReady.value) {
        if (!pageSizeReady.value) return@LaunchedEffect
        // The empty catch swallows exceptions from either call, leaving accessLevel empty and the
        // client state unchanged.
        try {
            userViewModel.getAccessLevel { accessLevel.value = it }
            clientsViewModel.getClient(clientID)
        } catch (e: Exception) {}
    }

    // Latches after the first non-null client, so later client emissions do not overwrite
    // clientType.
    val hasClientLoaded = remember { mutableStateOf(false) }

    LaunchedEffect(client.value) {
        if (!hasClientLoaded.value && client.value != null) {
            hasClientLoaded.value = true
            clientType.value = client.value!!.type
        }
    }

    // Keyed on Unit, so this runs once while this composable stays in composition.
    LaunchedEffect(Unit) {
        viewModel.setParentID(clientID)
    }

    LaunchedEffect(refreshTrigger.intValue) {
        viewModel.loadPaymentsByUserID(clientID)
    }

    // While loading, the spinner replaces PaymentsListContent, so its remembered option, dialog flag
    // and payment to delete are reset on every load.
    Crossfade(targetState = loading.value) { isLoading ->
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Loading payments...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // The shared state is passed down rather than created in PaymentsListContent, because
            // that composable is disposed and recreated on every load.
            PaymentsListContent(navController, clientID, clientType = clientType.value, accessLevel = accessLevel.value, viewModel, refreshTrigger, createFileLauncher, fileBytes)
        }
    }
}

/**
 * Holds the per-display state (the selected view and the delete dialog) and lays out the dropdown
 * above a pull-to-refresh list.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun PaymentsListContent(navController: NavController, clientID: String, clientType: String, accessLevel: String, viewModel: PaymentsViewModel, refreshTrigger: MutableState<Int>, createFileLauncher: ManagedActivityResultLauncher<String, Uri?>, fileBytes: MutableState<ByteArray?>) {
    val toastViewModel = viewModel<ToastViewModel>()
    val state = viewModel.payments.collectAsState()
    val currentPage = viewModel.currentPage.collectAsState()
    val totalPages = viewModel.totalPages.collectAsState()
    val noResults = viewModel.noResults.collectAsState()
    val loading = viewModel.loading.collectAsState()
    val pageSizeReady = viewModel.pageSizeReady.collectAsState()

    // Starts at "Payments", the current screen, so the dropdown shows where the user is.
    val selectedOption = remember { mutableStateOf("Payments") }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val paymentToDelete = remember { mutableStateOf<PaymentsModel?>(null) }

    // refreshing follows loading, so the indicator stays visible during any load. The pull reload
    // uses viewModel.userID rather than the clientID argument and only runs once the page size is
    // ready.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = loading.value,
        onRefresh = {
            if (pageSizeReady.value) {
                viewModel.loadPaymentsByUserID(viewModel.userID.value)
            }
        }
    )

    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start
    ) {
        // The when has no else branch, so an option not listed only updates selectedOption.
        // Picking "Payments" navigates to this same route again.
        HeaderDropdown(
            selectedValue = selectedOption.value,
            iterable = getClientViewOptions(accessLevel, clientType),
            display = { it },
            onSelected = { selectedView ->
                selectedOption.value = selectedView
                when (selectedView) {
                    "Quotes" -> navController.navigate(RouteBuilder.clientQuotes(clientID))
                    "Phone Numbers" -> navController.navigate(RouteBuilder.clientPhones(clientID))
                    "Contacts" -> navController.navigate(RouteBuilder.clientContacts(clientID))
                    "Edit" -> navController.navigate(RouteBuilder.clientEdit(clientID))
                    "Notes" -> navController.navigate(RouteBuilder.clientNotes(clientID))
                    "Tasks" -> navController.navigate(RouteBuilder.clientView(clientID))
                    "Users" -> navController.navigate(RouteBuilder.clientUsers(clientID))
                    "Work Orders" -> navController.navigate(RouteBuilder.clientWorkOrders(clientID))
                    "Locations" -> navController.navigate(RouteBuilder.clientLocations(clientID))
                    "Attachments" -> navController.navigate(RouteBuilder.clientAttachments(clientID))
                    "Payments" -> navController.navigate(RouteBuilder.clientPayments(clientID))
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp)
        )

        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .pullRefresh(pullRefreshState),
                contentAlignment = Alignment.TopStart
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize()
                ) {
                    // The search card is the first lazy item, so it scrolls away with the list
                    // instead of staying pinned.
                    item {
                        SearchCard(toastViewModel, viewModel, navController, createFileLauncher, fileBytes)
                    }

                    // When noResults is true, the message replaces the rows entirely, whatever the
                    // payments list holds.
                    if (noResults.value) {
                        item {
                            NoPaymentsMessage()
                        }
                    } else {
                        items(state.value) { payment ->
                            PaymentListItem(payment, navController, showDeleteDialog, paymentToDelete)
                        }
                    }

                    // Pagination appears only with more than one page. For example, totalPages 1
                    // hides it and 2 shows it.
                    if (totalPages.value > 1) {
                        item {
                            PaginationControls(viewModel, currentPage, totalPages)
                        }
                    }
                }

                PullRefreshIndicator(
                    refreshing = loading.value,
                    state = pullRefreshState,
                    modifier = Modifier.align(Alignment.TopCenter)
                )
            }
        }
    }

    // The dialog needs both the flag and a selected payment, so a flag set with no payment shows
    // nothing.
    if (showDeleteDialog.value && paymentToDelete.value != null) {
        DeleteConfirmDialog(
            show = true,
            title = "Delete Payment",
            message = "Are you sure you want to delete \"${paymentToDelete.value?.paymentID}\"?",
            onDismiss = {
                showDeleteDialog.value = false
                paymentToDelete.value = null
            },
            onConfirm = {
                paymentToDelete.value?.let {
                    // Neither callback clears paymentToDelete; only onDismiss resets it. Both
                    // callbacks close the dialog before showing their toast.
                    viewModel.deletePayment(
                        it.paymentID,
                        // Bumping the trigger reloads the list
                        onSuccess = { message -> refreshTrigger.value += 1; showDeleteDialog.value = false; toastViewModel.showToast(message, ToastType.Success) },
                        onError = { error -> showDeleteDialog.value = false; toastViewModel.showToast(error, ToastType.Error) }
                    )
                }
            },
            confirmText = "Delete",
            cancelText = "Cancel",
            loadingText = "Deleting...",
        )
    }

    // viewModel() called under the same ViewModelStoreOwner returns the same ToastViewModel
    // instance, so the export toasts raised in ClientPaymentsListView are shown by this host too.
    ToastHost(toasts = toastViewModel.toasts, onDismiss = { id -> toastViewModel.dismissToast(id) })
}

/**
 * Binds the view model's filter, sort and export state to PaymentsSearchCard. Each change writes
 * straight into the view model, and the list reloads only on search, reset or export.
 */
@Composable
private fun SearchCard(toastViewModel: ToastViewModel, viewModel: PaymentsViewModel, navController: NavController, createFileLauncher: ManagedActivityResultLauncher<String, Uri?>, fileBytes: MutableState<ByteArray?>) {
    val balance = viewModel.balance.collectAsState()
    val totalCount = viewModel.totalCount.collectAsState()
    val pageSizeReady = viewModel.pageSizeReady.collectAsState()
    // Recomputed from totalCount on every recomposition, so it follows the latest load.
    val paginationLabel = PublicFunctions.pluralizeLabel(totalCount.value, "Payment")

    // On export success the file name is built from the current epoch milliseconds plus the
    // returned extension. For example, 1700000000000 with ".xlsx" gives
    // "Payments_1700000000000.xlsx". The launcher then asks the user where to save it.
    PaymentsSearchCard(
        paginationLabel = paginationLabel,
        balance = balance.value,
        searchValue = viewModel.searchValue.value,
        onSearchValueChange = { viewModel.searchValue.value = it },
        typeFilter = viewModel.typeFilter.value,
        onTypeFilterChange = { viewModel.typeFilter.value = it },
        month = viewModel.month.intValue,
        onMonthChange = { viewModel.month.intValue = it },
        year = viewModel.year.intValue,
        onYearChange = { viewModel.year.intValue = it },
        sortBy = viewModel.sortBy.value,
        onSortByChange = { viewModel.sortBy.value = it },
        sortDir = viewModel.sortDir.value,
        onSortDirChange = { viewModel.sortDir.value = it },
        exportOption = viewModel.exportOption.value,
        onExportOptionChange = { viewModel.exportOption.value = it },
        onExport = {
            viewModel.exportPaymentsByClientID(
                exportOption = viewModel.exportOption.value,
                clientID = viewModel.userID.value,
                onSuccess = { buffer, extension ->
                    fileBytes.value = buffer
                    val fileName = "Payments_${System.currentTimeMillis()}${extension}"
                    createFileLauncher.launch(fileName)
                },
                onError = { errorMessage ->
                    toastViewModel.showToast(errorMessage, ToastType.Error)
                })
        },
        onSearch = {
            if (pageSizeReady.value) {
                // Search reloads only after the page size is known, and it uses the view model's
                // userID.
                viewModel.loadPaymentsByUserID(viewModel.userID.value)
            }
        },
        onReset = {
            viewModel.searchValue.value = ""
            viewModel.typeFilter.value = ""
            viewModel.month.intValue = 0
            viewModel.year.intValue = 0
            viewModel.sortBy.value = "Date"
            viewModel.sortDir.value = "DESC"
            if (pageSizeReady.value) {
                // Reset first restores the defaults (empty search and type, month and year 0,
                // sorted by Date descending) and then reloads with them if the page size is ready.
                viewModel.loadPaymentsByUserID(viewModel.userID.value)
            }
        },
        paginationVisible = true,
        addNewPayment = {
            navController.navigate(RouteBuilder.createClientPayment(viewModel.userID.value))}
    )
}

/**
 * Draws one payment as a card: the ID and an optional work-order link in the header, the details
 * and a signed, coloured amount in the body, and edit and delete buttons in the footer.
 */
@Composable
internal fun PaymentCard(
    item: PaymentsModel,
    onEdit: () -> Unit,
    onWorkOrderClick: ((String) -> Unit)? = null,
    onDelete: () -> Unit
) {
    StandardCard(
        header = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Payment# ${item.paymentID}",
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp
                )
                // The WO link appears only for a non-null, non-blank woRefID. Clicking it does
                // nothing when onWorkOrderClick is null.
                item.woRefID?.takeIf { it.isNotBlank() }?.let { woRefID ->
                    Text(
                        text = "WO# $woRefID",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 14.sp,
                        modifier = Modifier.clickable { onWorkOrderClick?.invoke(woRefID) }
                    )
                }
            }
        },
        body = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(text = item.type, fontWeight = FontWeight.Medium)
                // A null description shows as an empty line rather than being omitted.
                Text(text = item.description.orEmpty(), fontSize = 14.sp)
                Text(
                    text = PublicFunctions.formatDate(item.paymentDate),
                    fontSize = 14.sp
                )

                // Only negative amounts turn red; zero and positive amounts are green.
                val amountColor =
                    if (item.amount < 0) Color.Red else Color(0xFF28A745)
                // The sign goes before the dollar sign and the absolute value is formatted. For
                // example, -1234.5 gives "-$1,234.50" and 0 gives "$0.00". The grouping and
                // decimal separators follow the default locale.
                val amountText =
                    if (item.amount < 0) "-$${"%,.2f".format(-item.amount)}"
                    else "$${"%,.2f".format(item.amount)}"

                Text(
                    text = amountText,
                    color = amountColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        },
        footer = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The footer buttons only forward to the caller's onEdit and onDelete; PaymentCard
                // keeps no state of its own.
                IconButton(
                    onClick = onEdit,
                    modifier = Modifier.size(32.dp)
                ) {
                    EditIcon()
                }
                Spacer(modifier = Modifier.width(4.dp))
                IconButton(
                    onClick = onDelete,
                    modifier = Modifier.size(32.dp)
                ) {
                    DeleteIcon()
                }
            }
        }
    )
}
