/*
 * Shows one client's quotes as a paged, searchable list with per-quote actions. ClientQuotes waits
 * until the view model reports its page size is ready, then loads the user's access level, points
 * the quote view model at this client, fetches the client record and loads the first page of
 * quotes. It crossfades between a spinner and QuoteListContent, driven by the view model's loading
 * flow. QuoteListContent holds the navigation dropdown, the search card, the rows, pagination,
 * pull-to-refresh and the delete dialog whose state the rows set. QuoteCard draws one quote, shows
 * buttons by access level and status, and saves status edits through saveStatus.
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
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.QuoteStatusModel
import com.evrevik.portal.models.QuotesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.clients.AttachmentsIcon
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.DeleteIcon
import com.evrevik.portal.ui.components.EditIcon
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.ReusableSearchCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.StatusModalDialog
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.ViewIcon
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getClientViewOptions
import com.evrevik.portal.ui.workorders.DetailsIcon
import com.evrevik.portal.ui.workorders.NotesIcon
import com.evrevik.portal.ui.workorders.PhotosIcon
import com.evrevik.portal.ui.workorders.SowIcon
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.QuoteViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

// ✅ Client-scoped: entry point wrapper
@Composable
fun ClientQuotes(
    navController: NavController,
    clientID: String,
    viewModel: QuoteViewModel,
    clientsViewModel: ClientsViewModel,
    userViewModel: UserViewModel
) {

    // Observed only so clientType can be taken from the first non-null client the view model
    // emits.
    val client by clientsViewModel.client.collectAsState()
    // Starts empty and is handed to getClientViewOptions in that state until the client record
    // arrives.
    var clientType by remember { mutableStateOf("") }
    // Filled by the getAccessLevel callback. While it is still empty, it matches neither "Admin"
    // nor "Client", so rows show the Open-only Details button but no Delete, and the search card
    // offers client lookup.
    var accessLevel by remember { mutableStateOf("") }
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val loading by viewModel.loading.collectAsState()
    // Latch so that clientType is copied only once, even if the client flow emits again later.
    var hasClientBeenLoaded by remember { mutableStateOf(false) }

    // Keyed on clientID and pageSizeReady, so it runs again when either changes and does nothing
    // until the page size is ready. Any exception thrown by these calls is caught and dropped
    // without a toast.
    LaunchedEffect(clientID, pageSizeReady) {
        if (pageSizeReady) {
            try {
                userViewModel.getAccessLevel { accessLevel = it }
                // The parent ID must be set before loadQuotesByClientID, which takes no client
                // argument and loads for the parent set here.
                viewModel.setParentID(clientID)
                clientsViewModel.getClient(clientID)
                viewModel.loadQuotesByClientID()
            } catch (e: Exception) {}
        }
    }

    // Restarts on every new client value, but the latch below lets only the first non-null one
    // through.
    LaunchedEffect(client) {
        if (!hasClientBeenLoaded && client != null) {
            hasClientBeenLoaded = true
            clientType = client!!.type
        }
    }

    // Runs each time reloadKey is incremented, such as after a delete. Skipped until the page size
    // is ready. It is kept here, outside the Crossfade, because the delete itself shows the spinner:
    // the increment comes while the list is away.
    val reloadKey = remember { mutableIntStateOf(0) }
    // The key starts at 0, so the first composition does not repeat the load already started by
    // the effect above. Example: a delete succeeds, the key goes from 0 to 1, the effect restarts
    // and loads the current page again.
    LaunchedEffect(reloadKey.intValue) { if (reloadKey.intValue > 0 && pageSizeReady) viewModel.loadQuotesByClientID() }

    // Full-screen loading spinner
    Crossfade(targetState = loading) { isLoading ->
        when {
            // While loading, the list branch leaves composition. Its remembered state (selected
            // option, delete dialog) starts fresh each time loading returns to false.
            isLoading -> Box(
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
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Loading quotes...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            else -> QuoteListContent(
                navController     = navController,
                clientID     = clientID,
                clientType = clientType,
                viewModel     = viewModel,
                accessLevel = accessLevel,
                reloadKey = reloadKey
            )
        }
    }
}

/**
 * Builds the list screen. The delete dialog state lives here so that every row and the single
 * dialog below share it. The OptIn is needed for Material's pull-refresh API, which is marked
 * experimental.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun QuoteListContent(
    navController:   NavController,
    clientID:       String,
    clientType: String,
    viewModel:       QuoteViewModel,
    accessLevel: String,
    reloadKey: MutableIntState
) {
    // Gets a ToastViewModel from the current ViewModelStoreOwner. The same instance is passed to
    // each row and used by the delete dialog and the ToastHost at the end.
    val toastViewModel: ToastViewModel = viewModel()
    val quotes      by viewModel.quotes.collectAsState()
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages  by viewModel.totalPages.collectAsState()
    val noResults   by viewModel.noResults.collectAsState()
    // Shown as the dropdown title. Choosing "Quotes" still navigates, pushing this screen's route
    // again.
    var selectedOption by remember { mutableStateOf("Quotes") }
    val loading by viewModel.loading.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    // Kept as MutableState objects rather than delegated values so QuoteListItem can set them
    // directly. The dialog appears only when both are set.
    val showDeleteDialog = remember { mutableStateOf(false) }
    val quoteToDelete = remember { mutableStateOf<QuotesModel?>(null) }
    // refreshing follows the shared loading flow. A pull is ignored until the page size is ready,
    // and a load that succeeds swaps this content for the spinner anyway.
    val pullRefreshState = rememberPullRefreshState(
            refreshing = loading,
            onRefresh = { if (pageSizeReady) viewModel.loadQuotesByClientID() }
        )


    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each option string maps to one client route; "Tasks" opens the client view route. An
        // option with no branch only changes the title.
        HeaderDropdown(
            title = selectedOption,
            options = getClientViewOptions(accessLevel, clientType),
            getDisplayText = { it },
            onOptionSelected = { option ->
                selectedOption = option
                when (option) {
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

            modifier = Modifier.fillMaxWidth()
        )

        // The Box stacks the refresh indicator over the list and carries the pull gesture for the
        // whole area.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopStart
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize()
            ) {
                // The search card is always the first item, so search stays reachable when there
                // are no results.
                item {
                    SearchCard(
                        viewModel    = viewModel,
                        parentType = accessLevel,
                        navController = navController
                    )
                }
                when {
                    // When noResults is true, the placeholder replaces the rows even if quotes
                    // still holds items.
                    noResults -> item { NoResultsItem() }
                    else -> {
                        items(quotes) { quote ->
                            QuoteListItem(
                                quote = quote,
                                toastViewModel = toastViewModel,
                                viewModel = viewModel,
                                accessLevel = accessLevel,
                                navController = navController,
                                quoteToDelete = quoteToDelete,
                                showDeleteDialog = showDeleteDialog,
                                )
                        }
                    }
                }
                // Pagination is added only when there are at least two pages.
                if (totalPages > 1) {
                    item {
                        QuoteListPagination(
                            viewModel   = viewModel,
                            currentPage = currentPage,
                            totalPages  = totalPages
                        )
                    }
                }
            }

            // Drawn after the LazyColumn so that it sits on top of the list, centred at the top.
            PullRefreshIndicator(
                refreshing = loading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }

    }

    // Delete confirmation for the selected quote
    if (showDeleteDialog.value && quoteToDelete.value != null) {
        // Captured while composing, so the confirm callbacks still hold this quote after
        // quoteToDelete is cleared on success or error.
        val quote     = quoteToDelete.value!!
        val deleteMessage = "Are you sure you want to delete \"${quote.quoteID}\"?"
        // Dismissing only hides the dialog and leaves quoteToDelete set. The next delete tap from
        // a row replaces it.
        DeleteConfirmDialog(
            isOpen        = true,
            title         = "Delete Quote",
            message       = deleteMessage,
            onDismiss = {
                showDeleteDialog.value = false
            },

            onConfirm     = {
                viewModel.deleteQuote(
                    quoteID = quote.quoteID,
                    onSuccess = { msg ->
                        quoteToDelete.value = null
                        showDeleteDialog.value = false
                        if (viewModel.quotes.value.size == 1 && viewModel.currentPage.value > 1) {
                            // This reads the view model's current values at callback time.
                            // Example: on page 3 the only quote is deleted, so size is 1 and page
                            // 3 is greater than 1; the screen moves to page 2 instead of reloading
                            // an empty page. On page 1, a lone quote takes the reload path.
                            viewModel.setPage(viewModel.currentPage.value - 1)
                        } else {
                            // The counter belongs to ClientQuotes, so the reload effect there runs
                            // even while this content is out of composition.
                            reloadKey.intValue++
                        }
                        toastViewModel.showToast(msg, ToastType.Success)
                    },
                    onError = { err ->
                        quoteToDelete.value = null
                        showDeleteDialog.value = false
                        toastViewModel.showToast(err, ToastType.Error)
                    }
                )
            },
            confirmText = "Yes",
            cancelText = "No",

        )
    }

    // Composed last so that toasts draw above the list and the dialog. Dismissal goes back to the
    // view model.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = toastViewModel::dismissToast
    )
}

/**
 * Builds the header card with search controls. It reads and writes the view model's searchField
 * and searchValue directly, and starts searches or reloads only once the page size is ready.
 */
@Composable
private fun SearchCard(
    viewModel:  QuoteViewModel,
    parentType: String,
    navController: NavController
) {
    val totalQuoteCount by viewModel.totalQuoteCount.collectAsState()
    val searchField = viewModel.searchField.value
    val searchValue = viewModel.searchValue.value
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // Quote search fields
    val quoteSearchFields = listOf(
        "QuoteID"     to "Quote #",
        "Ticket"      to "Ticket #",
        "CompanyName" to "Company Name",
        "FirstName"   to "First Name",
        "LastName"    to "Last Name",
        "City"        to "City",
        "Zip"         to "Zip Code",
    )

    // Follows totalQuoteCount, so the title changes after every load or search.
    val title = PublicFunctions.pluralizeLabel(totalQuoteCount, "Quote")

    // parentType receives the access level, so client lookup is hidden only for "Client" users.
    // onClear empties only the search value; the selected field and the current page stay as they
    // were.
    ReusableSearchCard(
        title = title,
        searchFields = quoteSearchFields,
        selectedField = searchField,
        onFieldChange = { viewModel.searchField.value = it },
        searchValue = searchValue,
        onSearchValueChange = { viewModel.searchValue.value = it },
        showLookupClient = parentType != "Client",
        // A new search starts at page 1.
        onSearch = { if (pageSizeReady) { viewModel._currentPage.value = 1; viewModel.searchQuotesByClientID() } },
        onClear = {
            viewModel.searchValue.value = ""
            if (pageSizeReady) viewModel.loadQuotesByClientID()
        },
        onLookupClient = { navController.navigate(RouteBuilder.lookupClient("Quote")) }
    )
}

/**
 * Draws one quote card: a header with the client name and quote number, a body with email, status,
 * dates and total, and a row of action buttons. Every action except the status edit is a callback
 * from the caller. The card owns only the status dialog state, seeded from the quote when the card
 * first composes. A successful save reloads the whole client list through the view model.
 */
@Composable
internal fun QuoteCard(
    toastViewModel: ToastViewModel,
    viewModel: QuoteViewModel,
    quote: QuotesModel,
    onClientView: () -> Unit,
    onView: () -> Unit,
    onAttachments: () -> Unit,
    onPhotos: () -> Unit,
    onSow: () -> Unit,
    onNotes: () -> Unit,
    onDetails: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    accessLevel: String
) {
    var showStatusDialog by remember { mutableStateOf(false) }
    var dialogStatus     by remember { mutableStateOf(quote.status) }
    // A null dateOther becomes "", so the dialog always receives a non-null string.
    var dialogDate       by remember { mutableStateOf(quote.dateOther ?: "") }
    var isSaving         by remember { mutableStateOf(false) }

    StandardCard(
        headerContent = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the name only the space the quote number leaves. The name is
                // cut to one ellipsized line, and tapping it calls onClientView.
                Text(
                    text = PublicFunctions.displayClientName(
                        quote.companyName,
                        quote.firstName,
                        quote.lastName
                    ),
                    modifier = Modifier
                        .weight(1f)
                        .clickable { onClientView() }
                        .padding(end = 8.dp),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    text = "Quote# ${quote.quoteID}",
                    color = Color.Gray,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        },
        bodyContent = {
            quote.email?.let { email ->
                Row(verticalAlignment = Alignment.Top) {
                    Text("Email: ", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    Text(email, fontSize = 14.sp)
                }
                Spacer(modifier = Modifier.height(4.dp))
            }

            // Status row with color
            Row(verticalAlignment = Alignment.Top) {
                Text("Status: ", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                // Known statuses get fixed colours and any other status shows in gray. Tapping the
                // status opens the edit dialog for every access level; accessLevel is passed on to
                // the dialog.
                Text(
                    text = quote.status,
                    color = when (quote.status) {
                        "Open"     -> Color(0xFF28A745)
                        "Approved"  -> Color(0xFF17A2B8)
                        "Denied"    -> Color(0xFFFFC107)
                        "Canceled" -> Color(0xFFDC3545)
                        else         -> Color.Gray
                    },
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.clickable {
                        showStatusDialog = true
                    }

                )
            }

            Row(verticalAlignment = Alignment.Top) {
                Text("Added: ", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                // The date format comes from PublicFunctions.formatDate; the raw dateAdded string
                // is passed through unchanged.
                Text(PublicFunctions.formatDate(quote.dateAdded), fontSize = 14.sp)
            }

            quote.dateOther
                ?.takeIf { it != "0001-01-01" }
                ?.let { dateOther ->
                    Row(verticalAlignment = Alignment.Top) {
                        // Reached only when dateOther is non-null and not "0001-01-01". It formats
                        // quote.dateOther, which is the same value.
                        Text("Completed: ", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        Text(
                            PublicFunctions.formatDate(quote.dateOther),
                            fontSize = 14.sp
                        )
                    }
                }

            Row(verticalAlignment = Alignment.Top) {
                Text("Total: ", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                // The string template wraps formatCurrency's result, and quoteTotal is passed as
                // the model holds it.
                Text(
                    "${PublicFunctions.formatCurrency(quote.quoteTotal)}",
                    fontSize = 14.sp
                )
            }
        },
        actionsContent = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // always View + Attachments
                IconButton(onClick = onView, modifier = Modifier.size(32.dp)) {
                    ViewIcon()
                }
                Spacer(modifier = Modifier.width(4.dp))
                IconButton(onClick = onAttachments, modifier = Modifier.size(32.dp)) {
                    AttachmentsIcon()
                }
                Spacer(modifier = Modifier.width(4.dp))
                IconButton(onClick = onPhotos, modifier = Modifier.size(32.dp)) {
                    PhotosIcon()
                }
                Spacer(modifier = Modifier.width(4.dp))
                IconButton(onClick = onSow, modifier = Modifier.size(32.dp)) {
                    SowIcon()
                }
                Spacer(modifier = Modifier.width(4.dp))
                IconButton(onClick = onNotes, modifier = Modifier.size(32.dp)) {
                    NotesIcon()
                }

                // Approved‑only buttons
                if (accessLevel == "Admin" && quote.status == "Approved") {
                    // Details appears at most once: an Admin sees it here for Approved quotes, and
                    // the later branch shows it only for Open quotes. Example: an Admin with an
                    // Open quote gets Details after Edit; an Admin with an Approved quote gets it
                    // before Edit.
                    Spacer(modifier = Modifier.width(4.dp))
                    IconButton(onClick = onDetails, modifier = Modifier.size(32.dp)) {
                        DetailsIcon()
                    }
                }

                // Edit is shown for every access level and status.
                Spacer(modifier = Modifier.width(4.dp))
                IconButton(onClick = onEdit, modifier = Modifier.size(32.dp)) {
                    EditIcon()
                }

                // "Client" users see no Details or Delete from this block. Any other non-Admin
                // level, including an empty one, gets Details on Open quotes but never Delete.
                if (accessLevel != "Client") {
                    // Open‑only buttons
                    if (quote.status == "Open") {
                        Spacer(modifier = Modifier.width(4.dp))
                        IconButton(onClick = onDetails, modifier = Modifier.size(32.dp)) {
                            DetailsIcon()
                        }
                    }
                    if (accessLevel == "Admin") {
                        Spacer(modifier = Modifier.width(4.dp))
                        IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
                            DeleteIcon()
                        }
                    }
                }
            }
        }
    )

    // On success, the dialog closes and this client's quotes are reloaded so the card shows the
    // new status. On error, the dialog stays open with the edited values so the save can be
    // retried.
    if (showStatusDialog) {
        // Passed as the dialog's record ID. The save below reads quote.quoteID, which is the same
        // value.
        val quoteID = quote.quoteID
        StatusModalDialog(
            recordID = quoteID,
            recordNameLabel = "Quote",
            status = dialogStatus,
            statusDate = dialogDate,
            accessLevel = accessLevel,
            onStatusChange = { dialogStatus = it },
            onDateChange = { dialogDate = it },
            onSave = {
                isSaving = true
                saveStatus(
                    viewModel, quote.quoteID, dialogStatus, dialogDate,
                    onSuccess = { msg ->
                        isSaving = false
                        toastViewModel.showToast(msg, ToastType.Success)
                        showStatusDialog = false
                        viewModel.loadQuotesByClientID()
                    },
                    onError = { errMsg ->
                        isSaving = false
                        toastViewModel.showToast(errMsg, ToastType.Error)
                    }
                )
            },
            onDismiss = { showStatusDialog = false }
        )
    }
}

/**
 * Packs the edited status and date into a QuoteStatusModel and hands it to the view model with the
 * callbacks unchanged. The date goes in as dateOther and can be "" when the quote had none and the
 * user did not set one.
 */
private fun saveStatus(
    viewModel: QuoteViewModel,
    quoteID: Int,
    status: String,
    date: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    val model = QuoteStatusModel(
        quoteID = quoteID,
        status = status,
        dateOther = date
    )
    viewModel.saveStatus(model, onSuccess, onError)
}
