/*
 * Shows a paged, searchable list of payments with pull-to-refresh, delete confirmation and file
 * export. PaymentsListView waits for the access level, then loads through a keyed effect whenever
 * the shared refresh counter, page-size readiness or, for a Client, the user's parentID changes.
 * PaymentsListContent renders the search card, payment cards and pagination, and increments that
 * same counter after a pull-to-refresh or a successful delete. For export, SearchCard asks the
 * view model for bytes, parks them in exportBytes and launches a document picker; the picker's
 * result callback, owned by PaymentsListView, writes those bytes to the chosen Uri.
 */
package com.evrevik.portal.ui.payments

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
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
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.PaymentsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.NoResultsMessage
import com.evrevik.portal.ui.components.PaymentsSearchCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.PaymentsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * Gathers user and access state, owns the export launcher and the byte buffer it writes, and holds
 * back all loading until the access level and page size are both known.
 */
@Composable
fun PaymentsListView(navController: NavController, viewModel: PaymentsViewModel, userViewModel: UserViewModel) {
    val loading by viewModel.loading.collectAsState()
    // Every increment re-keys the load effect below. Children bump this counter rather than
    // calling a load themselves, so pull-to-refresh and post-delete reloads take the same
    // access-aware path.
    val refreshTrigger = remember { mutableIntStateOf(0) }
    // Read on each composition; when it changes, recomposition re-keys the effects that take
    // currentUser or its parentID as a key.
    val currentUser = userViewModel.currentUser.value
    // rememberSaveable keeps the fetched level across configuration changes, so the spinner gate
    // does not come back. Null means the level is not known yet.
    var accessLevel by rememberSaveable { mutableStateOf<String?>(null) }
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val context = LocalContext.current
    val toastViewModel: ToastViewModel = viewModel()
    // Holds the exported file between the export call and the picker result. SearchCard sets it
    // just before launching the picker, and only the launcher callback reads it.
    val exportBytes = remember { mutableStateOf<ByteArray?>(null) }

    // The picker returns a Uri for a file name chosen by the user. The file name passed to launch
    // already carries the extension from the export callback, while the MIME type here is generic
    // binary.
    val createDocumentLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/octet-stream")
    ) { uri ->
        if (uri != null && exportBytes.value != null) {
            try {
                // openOutputStream can return null, which the ?: run branch handles. use closes
                // the stream even if write throws, and the catch turns that exception into an
                // error toast.
                context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                    outputStream.write(exportBytes.value!!)
                    toastViewModel.showToast("File saved successfully!", ToastType.Success)
                } ?: run {
                    toastViewModel.showToast("Unable to open output stream.", ToastType.Error)
                    return@rememberLauncherForActivityResult
                }
            } catch (ex: Exception) {
                toastViewModel.showToast("Failed to save file: ${ex.localizedMessage}", ToastType.Error)
            }
        } else {
            toastViewModel.showToast("File export canceled or empty data.", ToastType.Error)
        }
    }

    // ✅ Load access level and user once
    LaunchedEffect(Unit) {
        // The level arrives through a callback. Assigning it recomposes this function and lifts
        // the spinner gate below.
        userViewModel.getAccessLevel { level ->
            accessLevel = level
        }

        // If no user ID is stored, the user is never fetched. A Client then has no parentID, and
        // the Client branch below loads nothing.
        val id = TokenManager.getUserId()
        if (id != null) userViewModel.getUser(id)
    }

    // When user changes, update parentID filter
    LaunchedEffect(currentUser) {
        if (currentUser != null) {
            try {
                // Any exception thrown by setParentID is discarded here, and the list carries on
                // without it.
                viewModel.setParentID(currentUser.parentID)
            } catch (ex: Exception) {
                // Ignore failures
            }
        }
    }

    // Wait for the access level before showing the list
    if (accessLevel == null) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
        // The early return keeps the load effect and the list out of composition until accessLevel
        // is set. That is why the accessLevel!! further down cannot see null.
        return
    }

    // Trigger load when refreshTrigger or pageSizeReady changes, and for a Client when the user
    // arrives (the access level may come first)
    LaunchedEffect(refreshTrigger.intValue, pageSizeReady, currentUser?.parentID.takeIf { accessLevel == "Client" }) {
        // The third key is the parentID only for a Client and null otherwise, so a non-Client's
        // user arriving does not cause a second load. Example for an Admin: keys (0, false, null)
        // load nothing; (0, true, null) calls loadPayments(); a pull to refresh gives (1, true,
        // null) and loads again.
        if (!pageSizeReady) return@LaunchedEffect
        try {
            // Only a Client is limited to payments under its own parentID. If currentUser is still
            // null for a Client, nothing loads on this pass; the effect runs again when it arrives.
            if (accessLevel != "Client") {
                viewModel.loadPayments()
            } else {
                // SearchCard's refresh takes this same Client path but passes viewModel.userID
                // instead of the user's parentID.
                currentUser?.parentID?.let {
                    viewModel.loadPaymentsByUserID(it)
                }
            }
        } catch (ex: Exception) {
            // Ignore failures
        }
    }

    // While loading is true, the spinner replaces the whole list, including the search card. Once
    // the fade finishes, the list content leaves composition, so its remembered state, such as the
    // delete dialog flags, starts fresh after each load.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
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
                        text = "Loading payments...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // accessLevel is non-null here because of the early return above.
            PaymentsListContent(navController, accessLevel!!, viewModel, refreshTrigger, createDocumentLauncher, exportBytes)
        }
    }
}

/**
 * Reads the list, paging and flags from the view model. Pull-to-refresh and delete request reloads
 * only by incrementing refreshTrigger.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun PaymentsListContent(
    navController: NavController,
    accessLevel: String,
    viewModel: PaymentsViewModel,
    refreshTrigger: MutableState<Int>,
    createDocumentLauncher: ManagedActivityResultLauncher<String, Uri?>,
    exportBytes: MutableState<ByteArray?>
) {
    // viewModel() returns the same ToastViewModel instance as in PaymentsListView when both
    // resolve to the same ViewModelStoreOwner. In that case, toasts raised by the save callback
    // appear in this ToastHost.
    val toastModel: ToastViewModel = viewModel()
    val payments by viewModel.payments.collectAsState()
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    val noResults by viewModel.noResults.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    var showDeleteDialog by remember { mutableStateOf(false) }
    var paymentToDelete by remember { mutableStateOf<PaymentsModel?>(null) }

    // The refreshing flag follows the view model's loading state. A pull is ignored until the page
    // size is known, so no reload is requested too early.
    val pullRefreshState = rememberPullRefreshState(loading, {
        if (pageSizeReady) refreshTrigger.value += 1
    })

    Column(modifier = Modifier.fillMaxSize()) {
        Box(modifier = Modifier.fillMaxSize().pullRefresh(pullRefreshState)) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                item {
                    SearchCard(
                        toastModel,
                        viewModel,
                        accessLevel,
                        navController,
                        createDocumentLauncher,
                        exportBytes
                    )
                }
                // When noResults is set, the payments are not rendered at all, even if the list
                // still holds items.
                if (noResults) {
                    item {
                        NoResultsMessage()
                    }
                } else {
                    // Each card's callbacks capture their own pmt. Delete only records the payment
                    // and opens the dialog; the deletion itself happens in the dialog's onDelete.
                    items(payments) { pmt ->
                        PaymentCard(
                            payment = pmt,
                            accessLevel = accessLevel,
                            onEdit = { navController.navigate(RouteBuilder.editPayment(pmt.paymentID.toString())) },
                            onClientClick = { navController.navigate(RouteBuilder.clientView(it)) },
                            onWorkOrderClick = { navController.navigate(RouteBuilder.workOrderView(it)) },
                            onDelete = {
                                paymentToDelete = pmt
                                showDeleteDialog = true
                            })
                    }
                }
                // The bar appears only when there are two or more pages. Picking a page goes
                // straight to setPage rather than through refreshTrigger.
                if (totalPages > 1) {
                    item {
                        PaginationBar(currentPage, totalPages, { page -> viewModel.setPage(page) })
                    }
                }
            }
            PullRefreshIndicator(
                refreshing = loading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    }

    // visible is always true because this if already decides visibility. The dialog stays up while
    // the request runs, since showDeleteDialog is cleared only inside the callbacks.
    if (showDeleteDialog && paymentToDelete != null) {
        // For example, a payment with ID 42 gives: Are you sure you want to delete "42"?
        val message = "Are you sure you want to delete \"${paymentToDelete?.paymentID}\"?"
        // On success, the counter is bumped to trigger a reload, the dialog is hidden and a
        // success toast is shown. paymentToDelete stays set, but the dialog no longer shows
        // because showDeleteDialog is false. On error, the dialog is only hidden and the error
        // message is toasted.
        DeleteConfirmDialog(
            visible = true,
            title = "Delete Payment",
            message = message,
            onCancel = {
                showDeleteDialog = false
                paymentToDelete = null
            },
            onDelete = {
                paymentToDelete?.let { toDelete ->
                    viewModel.deletePayment(
                        toDelete.paymentID,
                        onSuccess = { message ->
                            refreshTrigger.value += 1
                            showDeleteDialog = false
                            toastModel.showToast(
                                message,
                                ToastType.Success
                            )
                        },
                        onError = {
                                errorMessage ->
                            showDeleteDialog = false
                            toastModel.showToast(
                                errorMessage,
                                ToastType.Error
                            )
                        }
                    )
                }
            },
            cancelText = "Cancel",
            deleteText = "Delete",
            loadingText = "Deleting..."
        )
    }

    // Composed only while the list content is shown, not during the loading spinner.
    ToastHost(
        toasts = toastModel.toasts,
        onDismiss = { id -> toastModel.dismissToast(id) }
    )
}


/**
 * Binds the view model's filter holders to PaymentsSearchCard. The change callbacks only write
 * those values, and loads start from onRefresh or onClear.
 */
@Composable
internal fun SearchCard(
    toastViewModel: ToastViewModel,
    viewModel: PaymentsViewModel,
    accessLevel: String,
    navController: NavController,
    createDocumentLauncher: ManagedActivityResultLauncher<String, Uri?>,
    exportBytes: MutableState<ByteArray?>
) {
    val totalCount by viewModel.totalCount.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val countText = PublicFunctions.pluralizeLabel(totalCount, "Payment")

    // An Admin exports under its own token user ID; any other level uses viewModel.userID parsed
    // as an Int. If that yields null, such as with a non-numeric userID, nothing happens and no
    // toast is shown.
    val onExport: () -> Unit = {
        val exportUserID: Int? = if (accessLevel == "Admin") {
            TokenManager.getUserId()
        } else {
            viewModel.userID.value.toIntOrNull()
        }
        if (exportUserID != null) {
            // On success, the bytes are stored before launch because the launcher callback reads
            // them afterwards. Example: a timestamp of 1000 and an extension of ".pdf" give
            // Payments_1000.pdf.
            viewModel.exportPayments(
                exportOption = viewModel.exportOption.value,
                userID = exportUserID,
                onSuccess = { bytesData, extension ->
                    exportBytes.value = bytesData
                    val timestamp = System.currentTimeMillis()
                    val filename = "Payments_$timestamp$extension"
                    createDocumentLauncher.launch(filename)
                },
                onError = { message ->
                    toastViewModel.showToast(message, ToastType.Error)
                }
            )
        }
    }

    // As the screen's load: a Client sees only the payments under its own parentID (userID).
    val loadForAccess: () -> Unit = {
        if (accessLevel != "Client") viewModel.loadPayments() else viewModel.loadPaymentsByUserID(viewModel.userID.value)
    }

    // Refresh and Clear call loadForAccess directly rather than bumping refreshTrigger, and only
    // once the page size is known. Clear first resets the client, type, month and year and sets
    // sorting to Date DESC, so the load uses the reset values.
    PaymentsSearchCard(
        countText = countText,
        selectedClient = viewModel.searchValue.value,
        onClientChange = { viewModel.searchValue.value = it },
        selectedType = viewModel.typeFilter.value,
        onTypeChange = { viewModel.typeFilter.value = it },
        selectedMonth = viewModel.month.intValue,
        onMonthChange = { viewModel.month.intValue = it },
        selectedYear = viewModel.year.intValue,
        onYearChange = { viewModel.year.intValue = it },
        selectedSortBy = viewModel.sortBy.value,
        onSortByChange = { viewModel.sortBy.value = it },
        selectedSortDir = viewModel.sortDir.value,
        onSortDirChange = { viewModel.sortDir.value = it },
        selectedExportOption = viewModel.exportOption.value,
        onExportOptionChange = { viewModel.exportOption.value = it },
        onExport = onExport,
        onRefresh = {
            if (pageSizeReady) loadForAccess()
        },
        onClear = {
            viewModel.searchValue.value = ""
            viewModel.typeFilter.value = ""
            viewModel.month.intValue = 0
            viewModel.year.intValue = 0
            viewModel.sortBy.value = "Date"
            viewModel.sortDir.value = "DESC"
            if (pageSizeReady) loadForAccess()
        },
        showLookup = true,
        onLookupClick = {
            navController.navigate(RouteBuilder.lookupClient("Payment"))
        }
    )
}

/**
 * Holds no state of its own. The link callbacks are optional, and a null one turns its link into a
 * no-op.
 */
@Composable
internal fun PaymentCard(
    payment: PaymentsModel,
    accessLevel: String,
    onEdit: () -> Unit,
    onClientClick: ((String) -> Unit)? = null,
    onWorkOrderClick: ((String) -> Unit)? = null,
    onDelete: () -> Unit
) {
    StandardCard(
        headerSection = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Payment# ${payment.paymentID}",
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp
                )
                // Copying the value to a local allows a smart cast. A blank value counts as
                // absent, so a reference of only spaces hides the WO link.
                val woRefID = payment.woRefID
                val woRef = if (!woRefID.isNullOrBlank()) woRefID else null
                if (woRef != null) {
                    Text(
                        text = "WO# $woRef",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 14.sp,
                        modifier = Modifier.clickable {
                            onWorkOrderClick?.invoke(woRef)
                        }
                    )
                }
            }
        },
        bodySection = {
            // Amount + dates + description
            val amountColor = if (payment.amount < 0) Color.Red else Color(0xFF28A745)
            val amountText = if (payment.amount < 0) "-$" + "%,.2f".format(-payment.amount)
            else "$" + "%,.2f".format(payment.amount)

            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Null name parts become empty strings before formatting. The name is shown and
                // clickable only for non-Client users on payments with a parentID, and a click
                // passes that parentID to onClientClick.
                val displayInfo = PublicFunctions.displayClientName(payment.companyName ?: "", payment.firstName ?: "", payment.lastName ?: "")
                if (payment.parentID != null && accessLevel != "Client") {
                    Text(
                        text = displayInfo,
                        fontSize = 14.sp,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.clickable {
                            payment.parentID?.let { onClientClick?.invoke(it) }
                        }
                    )
                }
                // The type is shown as stored, and a null description shows as an empty line.
                Text(text = payment.type, fontWeight = FontWeight.Medium)
                Text(text = payment.description ?: "", fontSize = 14.sp)
                Text(
                    text = PublicFunctions.formatDate(payment.paymentDate),
                    fontSize = 14.sp
                )
                // amountText puts the minus sign before the dollar sign: -1234.5 gives
                // "-$1,234.50" in red, and 1234.5 gives "$1,234.50" in green. Zero counts as
                // non-negative.
                Text(
                    text = amountText,
                    color = amountColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        },
        actionSection = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both buttons only forward to their callbacks. Delete on a card opens the
                // confirmation dialog rather than deleting anything.
                IconButton(
                    onClick = onEdit,
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        Icons.Default.Edit,
                        contentDescription = "Edit",
                        modifier = Modifier.size(18.dp)
                    )
                }

                Spacer(modifier = Modifier.width(4.dp))

                IconButton(
                    onClick = onDelete,
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        Icons.Default.Delete,
                        contentDescription = "Delete",
                        tint = Color.Red,
                        modifier = Modifier.size(18.dp)
                    )
                }
            }
        }
    )
}
