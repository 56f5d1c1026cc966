/*
 * Shows a paged, pull-to-refresh list of quotes, with a view filter, a search card, per-quote
 * action buttons, copy and delete confirmation dialogs and a status editor. QuoteListView fetches
 * the user's access level and user record, hands the parent ID to the view model, and starts a
 * load once the page size is ready and the level has arrived. While loading it shows a spinner;
 * otherwise QuoteListContent renders the view model's flows. The access level string decides
 * whether the tech or the regular loaders and searches run, and which views and buttons appear.
 * The myRefreshID counter is shared: copy and delete bump it to restart the loading effect.
 */
package com.evrevik.portal.ui.quotes

import android.annotation.SuppressLint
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
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.StickyNote2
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.helpers.provideWorkOrderViewModel
import com.evrevik.portal.models.QuoteStatusModel
import com.evrevik.portal.models.QuotesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.ui.components.ClickableEmail
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.NoResultsCard
import com.evrevik.portal.ui.components.ReusableSearchCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.StatusModalDialog
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.QuoteViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.WorkOrderViewModel
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun QuoteListView(
    navController: NavController,
    viewModel: QuoteViewModel,
    userViewModel: UserViewModel
) {
    // Starts as "" and only changes when getAccessLevel delivers a level. The loading effect
    // treats "" as "not known yet" and waits.
    var userAccessLevel by remember { mutableStateOf("") }
    val loading by viewModel.loading.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    // A plain counter whose only job is to act as a LaunchedEffect key. Any increment, for example
    // from QuoteListContent after a delete, reruns the load with the current loader.
    val myRefreshID = remember { mutableIntStateOf(0) }
    // Read directly rather than collected. The effect keyed on it restarts whenever a composition
    // sees a different value.
    val currentUser = userViewModel.currentUser.value

    // Keyed on Unit, so it runs once each time this screen enters composition. The empty catch
    // discards any failure; if the access level is never set, the loading effect below never loads
    // anything.
    LaunchedEffect(Unit) {
        try {
            userViewModel.getAccessLevel { level ->
                userAccessLevel = level
            }
            // The view and the user are requested only when a user ID is stored. A non-null ID is
            // passed through toInt before getUser.
            val userID = TokenManager.getUserId()
            if (userID != null) {
                viewModel.getView()
                userViewModel.getUser(userID.toInt())
            }
        } catch (e: Exception) {
        }
    }

    // Waits for the user record fetched above, then gives its parentID to the view model. Until
    // then this effect does nothing, and failures are swallowed.
    LaunchedEffect(currentUser) {
        if (currentUser != null) {
            try {
                viewModel.setParentID(currentUser.parentID)
            } catch (e: Exception) {
            }
        }
    }

    // Runs again whenever myRefreshID is bumped, pageSizeReady changes or the access level
    // arrives, and loads nothing until pageSizeReady is true and userAccessLevel is no longer "",
    // so the loader is picked from the delivered level.
    LaunchedEffect(myRefreshID.intValue, pageSizeReady, userAccessLevel) {
        // Example: level "Tech" calls loadQuotesForTechs. "Admin", "Client", "Manager" or any
        // other non-empty value calls loadQuotes.
        if (pageSizeReady && userAccessLevel.isNotEmpty()) {
            if (userAccessLevel != "Tech") viewModel.loadQuotes()
            else viewModel.loadQuotesForTechs()
        }
    }

    // While loading is true, QuoteListContent leaves composition, so its remembered dialog flags
    // and selected quotes are dropped on every load. They start fresh when the list returns.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Only a spinner and a caption appear during a load; the list, search card and
                    // header are not drawn.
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
        } else {
            // myRefreshID is passed as the state object, not its value, so the content can
            // increment the counter this screen's effect is keyed on.
            QuoteListContent(
                navController = navController,
                quoteViewModel = viewModel,
                userAccessLevel = userAccessLevel,
                myRefreshID = myRefreshID
            )
        }
    }
}

/**
 * Lays out the view dropdown, then a pull-to-refresh lazy list holding the search card, the quote
 * cards or a no-results card, and a pager. It also hosts the copy and delete dialogs and the
 * toasts. It reads all list data from quoteViewModel flows and changes it only through view-model
 * calls or by bumping myRefreshID.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun QuoteListContent(
    navController: NavController,
    quoteViewModel: QuoteViewModel,
    userAccessLevel: String,
    myRefreshID: MutableState<Int>
) {
    // Both view models come from the surrounding store, so toasts and work-order actions share the
    // instances other screens under the same owner get.
    val toastVM: ToastViewModel = viewModel()
    val workOrderViewModel: WorkOrderViewModel = provideWorkOrderViewModel()
    val quotes by quoteViewModel.quotes.collectAsState()
    // Kept as State objects rather than delegated values because PaginationItem receives the State
    // itself.
    val currentPage = quoteViewModel.currentPage.collectAsState()
    val totalPages = quoteViewModel.totalPages.collectAsState()
    // The five counts feed the dropdown labels; SearchCard collects them again on its own.
    val totalQuoteCount by quoteViewModel.totalQuoteCount.collectAsState()
    val openQuoteCount by quoteViewModel.openQuoteCount.collectAsState()
    val approvedQuoteCount by quoteViewModel.approvedQuoteCount.collectAsState()
    val deniedQuoteCount by quoteViewModel.deniedQuoteCount.collectAsState()
    val canceledQuoteCount by quoteViewModel.canceledQuoteCount.collectAsState()
    val noResults by quoteViewModel.noResults.collectAsState()
    val loading by quoteViewModel.loading.collectAsState()
    val pageSizeReady by quoteViewModel.pageSizeReady.collectAsState()
    val coroutineScope = rememberCoroutineScope()

    // Dialog state
    var showCopyDialog by remember { mutableStateOf(false) }
    // A dialog shows only when its flag is true and its selected quote is non-null. Dismissing
    // clears just the flag, and success or error clears both.
    var showDeleteDialog by remember { mutableStateOf(false) }
    var selectedQuoteForCopy by remember { mutableStateOf<QuotesModel?>(null) }
    var selectedQuoteForDelete by remember { mutableStateOf<QuotesModel?>(null) }

    // The refresh indicator follows loading. A pull does nothing until pageSizeReady is true.
    // Unlike the effect in QuoteListView, it does not wait for the access level, so an empty level
    // takes the loadQuotes branch.
    val pullRefreshState = rememberPullRefreshState(loading, {
        if (pageSizeReady) {
            if (userAccessLevel != "Tech") quoteViewModel.loadQuotes()
            else quoteViewModel.loadQuotesForTechs()
        }
    })

    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start
    ) {
        // Views offered by level. Tech gets All, Open and Approved. Manager also gets Denied.
        // Admin and Client get all five. Any other level gets the first four.
        val quoteViews = buildList {
            add("AllQuote")
            add("OpenQuote")
            add("ApprovedQuote")
            if (userAccessLevel != "Tech") add("DeniedQuote")
            if (userAccessLevel == "Admin" || userAccessLevel == "Client") add("CanceledQuote")
        }
        // The selected view is read from currentQuoteView each composition. A pick calls
        // changeView inside the screen's coroutine scope, and each label appends the matching
        // count, for example "Open Quotes (12)". An unknown key shows "".
        HeaderDropdown(
            modifier = Modifier.fillMaxWidth(),
            currentView = quoteViewModel.currentQuoteView.value,
            views = quoteViews,
            onViewChange = { view ->
                coroutineScope.launch { quoteViewModel.changeView(view) }
            },
            getDisplayText = { view ->
                when (view) {
                    "AllQuote" -> "All Quotes ($totalQuoteCount)"
                    "OpenQuote" -> "Open Quotes ($openQuoteCount)"
                    "ApprovedQuote" -> "Approved Quotes ($approvedQuoteCount)"
                    "DeniedQuote" -> "Denied Quotes ($deniedQuoteCount)"
                    "CanceledQuote" -> "Canceled Quotes ($canceledQuoteCount)"
                    else -> ""
                }
            }
        )

        // pullRefresh wraps the whole list, so a pull works from the search card as well as from
        // the quotes.
        Box(modifier = Modifier
            .fillMaxSize()
            .pullRefresh(pullRefreshState)) {
            LazyColumn(
                modifier = Modifier.fillMaxSize()
            ) {
                // The search card is always the first list item, even when there are no results.
                item {
                    SearchCard(quoteViewModel, userAccessLevel, navController)
                }

                // When noResults is true, the quote list is replaced by a single card, whatever
                // quotes still holds.
                if (noResults) {
                    item { NoResultsCard() }
                } else {
                    // Each card gets navigation lambdas built from its own quote. Some routes come
                    // from RouteBuilder, others are literal paths ending in quoteID. A missing
                    // parentID becomes "" for the client view route. Copy and delete only record
                    // the quote and open a dialog.
                    items(quotes) { quote ->
                        QuoteCard(
                            toastVM = toastVM,
                            quoteViewModel = quoteViewModel,
                            quote = quote,
                            onClientView = { navController.navigate(RouteBuilder.clientView(quote.parentID.orEmpty())) },
                            onView = { navController.navigate(RouteBuilder.quoteView(quote.quoteID.toString())) },
                            onAttachments = { navController.navigate("quoteAttachments/${quote.quoteID}") },
                            onPhotos = { navController.navigate("quotePhotos/${quote.quoteID}") },
                            onSow = { navController.navigate("quoteSow/${quote.quoteID}") },
                            onNotes = { navController.navigate("quoteNotes/${quote.quoteID}") },
                            onDetails = { navController.navigate("quoteDetails/${quote.quoteID}") },
                            onCopy = {
                                selectedQuoteForCopy = quote
                                showCopyDialog = true
                            },
                            onTechList = { navController.navigate("quoteTechList/${quote.quoteID}") },
                            onEdit = { navController.navigate(RouteBuilder.quoteEdit(quote.quoteID.toString())) },
                            onDelete = {
                                selectedQuoteForDelete = quote
                                showDeleteDialog = true
                            },
                            userAccessLevel = userAccessLevel
                        )
                    }
                }

                // The pager is added only when there are at least two pages.
                if (totalPages.value > 1) {
                    item {
                        PaginationItem(
                            viewModel = quoteViewModel,
                            currentPage = currentPage,
                            totalPages = totalPages
                        )
                    }
                }
            }

            // Declared after the LazyColumn inside the Box, so it draws above the list at the top
            // centre.
            PullRefreshIndicator(loading, pullRefreshState, Modifier.align(Alignment.TopCenter))
        }
    }

    // Copy dialog
    if (showCopyDialog && selectedQuoteForCopy != null) {
        // The !! cannot fail here because the enclosing if checked for null. Copying into a local
        // val keeps the callbacks tied to this quote.
        val quote = selectedQuoteForCopy!!
        // The delete confirmation component is reused as a generic yes/no prompt. Confirming asks
        // the work-order view model to create a work order from this quote ID.
        DeleteConfirmDialog(
            showDialog = true,
            title = "Copy Quote",
            message = "Copy quote #${quote.quoteID} to a new work order?",
            onDismiss = {
                showCopyDialog = false
            },
            onConfirm = {
                workOrderViewModel.addWorkOrderFromQuote(
                    quoteID = quote.quoteID,
                    onSuccess = { msg ->
                        selectedQuoteForCopy = null
                        showCopyDialog = false
                        // Reload the quote list
                        if (quoteViewModel.quotes.value.size == 1 && quoteViewModel.currentPage.value > 1) {
                            // If the page holds a single quote and is past page 1, the list steps
                            // back one page. Example: page 3 with one quote calls setPage(2).
                            // Otherwise the counter bump reloads the current page.
                            val newPage = quoteViewModel.currentPage.value - 1
                            quoteViewModel.setPage(newPage)
                        } else {
                            // Incrementing changes a key of the loading LaunchedEffect in
                            // QuoteListView, which reloads with the loader that matches the access
                            // level.
                            myRefreshID.value += 1
                        }
                        toastVM.showToast(msg, ToastType.Success)
                    },
                    onError = { errorMsg ->
                        selectedQuoteForCopy = null
                        showCopyDialog = false
                        toastVM.showToast(errorMsg, ToastType.Error)
                    }
                )
            },
            confirmText = "Yes",
            dismissText = "No"
        )
    }

    // Delete dialog
    if (showDeleteDialog && selectedQuoteForDelete != null) {
        // Same guarded unwrap as the copy dialog. The message quotes the numeric quote ID.
        val quote = selectedQuoteForDelete!!
        DeleteConfirmDialog(
            showDialog = true,
            title = "Delete Quote",
            message = "Are you sure you want to delete \"${quote.quoteID}\"?",
            onDismiss = {
                showDeleteDialog = false
            },
            onConfirm = {
                quoteViewModel.deleteQuote(
                    quoteID = quote.quoteID, onSuccess = { msg ->
                        selectedQuoteForDelete = null
                        showDeleteDialog = false
                        if (quoteViewModel.quotes.value.size == 1 && quoteViewModel.currentPage.value > 1) {
                            // Same page rule as after a copy. Deleting the only quote on page 2
                            // moves to page 1, so an empty page is not reloaded.
                            val newPage = quoteViewModel.currentPage.value - 1
                            quoteViewModel.setPage(newPage)
                        } else {
                            // For any other page state, the list reloads in place through the
                            // shared refresh counter.
                            myRefreshID.value += 1
                        }
                        toastVM.showToast(msg, ToastType.Success)
                    }, onError = { errorMsg ->
                        selectedQuoteForDelete = null
                        showDeleteDialog = false
                        toastVM.showToast(errorMsg, ToastType.Error)
                    })
            },
            confirmText = "Yes",
            dismissText = "No"
        )
    }

    // Placed after the dialogs so toasts from copy, delete and status saves render over the
    // screen.
    ToastHost(
        toasts = toastVM.toasts,
        onDismiss = { toastVM.dismissToast(it) }
    )
}

/**
 * Builds the search card. Its title counts quotes in the current view, and it offers seven search
 * fields. Search, reset and create call into the view model or the navigator. Search and reload
 * run only once the page size is ready.
 */
@Composable
internal fun SearchCard(
    quoteViewModel: QuoteViewModel,
    userAccessLevel: String,
    navController: NavController
) {
    val totalQuoteCount by quoteViewModel.totalQuoteCount.collectAsState()
    val openQuoteCount by quoteViewModel.openQuoteCount.collectAsState()
    val approvedQuoteCount by quoteViewModel.approvedQuoteCount.collectAsState()
    val deniedQuoteCount by quoteViewModel.deniedQuoteCount.collectAsState()
    val canceledQuoteCount by quoteViewModel.canceledQuoteCount.collectAsState()
    val pageSizeReady by quoteViewModel.pageSizeReady.collectAsState()
    // Read once per composition from the view model's state; it selects both the count and the
    // title word below.
    val currentView = quoteViewModel.currentQuoteView.value

    // Any view other than the four named ones, including AllQuote, falls back to the total count.
    val totalCount = when (currentView) {
        "OpenQuote" -> openQuoteCount
        "ApprovedQuote" -> approvedQuoteCount
        "DeniedQuote" -> deniedQuoteCount
        "CanceledQuote" -> canceledQuoteCount
        else -> totalQuoteCount
    }

    // Example: OpenQuote with 5 quotes passes 5 and "Open Quote" to pluralizeLabel. For the All
    // view the label part is empty.
    val totalStatusLabel = when (currentView) {
        "OpenQuote" -> "Open"
        "ApprovedQuote" -> "Approved"
        "DeniedQuote" -> "Denied"
        "CanceledQuote" -> "Canceled"
        else -> ""
    }

    // Each search field pairs the key stored in searchField with the text shown to the user. Field
    // and value changes are written straight into the view model's state. The create button is
    // hidden for Client users.
    ReusableSearchCard(
        title = PublicFunctions.pluralizeLabel(totalCount, "$totalStatusLabel Quote"),
        searchFields = listOf(
            "QuoteID" to "Quote #",
            "Ticket" to "Ticket #",
            "CompanyName" to "Company Name",
            "FirstName" to "First Name",
            "LastName" to "Last Name",
            "City" to "City",
            "Zip" to "Zip Code"
        ),
        selectedField = quoteViewModel.searchField.value,
        onFieldSelected = { quoteViewModel.searchField.value = it },
        searchValue = quoteViewModel.searchValue.value,
        onSearchValueChange = { quoteViewModel.searchValue.value = it },
        showCreateButton = userAccessLevel != "Client",
        onSearch = {
            if (pageSizeReady) {
                // Searches only once pageSizeReady is true. Otherwise the tap does nothing. A new
                // search starts at page 1.
                quoteViewModel._currentPage.value = 1
                // Tech users get the tech search. Every other level, including an empty one, uses
                // searchQuotes.
                if (userAccessLevel != "Tech") quoteViewModel.searchQuotes()
                else quoteViewModel.searchQuotesForTechs()
            }
        },
        onReset = {
            quoteViewModel.searchValue.value = ""
            if (pageSizeReady) {
                // Reset clears only the search text; the chosen field is kept. It then reloads
                // through the same Tech/other split.
                if (userAccessLevel != "Tech") quoteViewModel.loadQuotes()
                else quoteViewModel.loadQuotesForTechs()
            }
        },
        onCreateClick = { navController.navigate(RouteBuilder.lookupClient("Quote")) }
    )
}

/**
 * Draws one quote as a card: client name and number, details, and action buttons filtered by
 * access level and status. Tapping the status opens a modal that saves through saveStatus and then
 * refreshes a list. When refreshTrigger is null, as when QuoteListContent calls it, the refresh
 * calls changeView with the current view.
 */
@SuppressLint("SuspiciousIndentation")
@Composable
internal fun QuoteCard(
    toastVM: ToastViewModel,
    quoteViewModel: QuoteViewModel,
    quote: QuotesModel,
    onClientView: () -> Unit,
    onView: () -> Unit,
    onAttachments: () -> Unit,
    onPhotos: () -> Unit,
    onSow: () -> Unit,
    onNotes: () -> Unit,
    onDetails: () -> Unit,
    onCopy: () -> Unit,
    onTechList: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    userAccessLevel: String,
    refreshTrigger: MutableState<Int>? = null
) {
    var showStatusModal by remember { mutableStateOf(false) }
    // Seeded from the quote when the card first composes and then owned by the modal. Edits
    // persist between openings until the card leaves composition.
    var selectedStatus by remember { mutableStateOf(quote.status) }
    // A null dateOther becomes "" for the date picker.
    var selectedDate by remember { mutableStateOf(quote.dateOther ?: "") }
    var isSaving by remember { mutableStateOf(false) }

    StandardCard(
        header = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets the name take the remaining width and truncate with an ellipsis,
                // so the quote number on the right stays visible. Tapping the name runs
                // onClientView.
                Text(
                    text = PublicFunctions.displayClientName(
                        quote.companyName,
                        quote.firstName,
                        quote.lastName
                    ),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .weight(1f)
                        .clickable(onClick = onClientView)
                        .padding(end = 8.dp)
                )

                Text(
                    text = "Quote# ${quote.quoteID}",
                    color = Color.Gray,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        },
        content = {
            quote.email?.let {
                // The Email row and its spacer appear only when the quote has an email.
                Row(verticalAlignment = Alignment.Top) {
                    Text("Email: ", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    ClickableEmail(it)
                }
                Spacer(modifier = Modifier.height(4.dp))
            }

            Row(verticalAlignment = Alignment.Top) {
                Text("Status: ", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)

                // Four known statuses get fixed colours; any other value, including different
                // capitalisation, is grey.
                val statusColor = when (quote.status) {
                    "Open" -> Color(0xFF28A745)
                    "Approved" -> Color(0xFF17A2B8)
                    "Denied" -> Color(0xFFFFC107)
                    "Canceled" -> Color(0xFFDC3545)
                    else -> Color.Gray
                }

                // Tapping the status opens the modal for every access level; this card does no
                // role check before opening it.
                Text(
                    text = quote.status,
                    color = statusColor,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.clickable { showStatusModal = true }
                )
            }

            Row(verticalAlignment = Alignment.Top) {
                Text("Added: ", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                // dateAdded is always shown, formatted by the shared helper.
                Text(PublicFunctions.formatDate(quote.dateAdded), fontSize = 14.sp)
            }

            quote.dateOther?.takeIf { it != "0001-01-01" }?.let {
                // Shown only when dateOther is non-null and not exactly the string "0001-01-01".
                Row(verticalAlignment = Alignment.Top) {
                    Text("Completed: ", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    Text(PublicFunctions.formatDate(quote.dateOther), fontSize = 14.sp)
                }
            }

            Row(verticalAlignment = Alignment.Top) {
                Text("Total: ", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                // quoteTotal goes through the shared currency formatter.
                Text(PublicFunctions.formatCurrency(quote.quoteTotal), fontSize = 14.sp)
            }
        },
        actions = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // View, Attachments, Photos, SOW and Notes are shown for every level and status.
                IconButton(onClick = onView, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Filled.Visibility, contentDescription = "View", tint = Color.Gray)
                }
                Spacer(modifier = Modifier.width(4.dp))

                IconButton(onClick = onAttachments, modifier = Modifier.size(32.dp)) {
                    Icon(
                        Icons.Filled.AttachFile, contentDescription = "Attachments", tint = Color.Gray
                    )
                }
                Spacer(modifier = Modifier.width(4.dp))

                IconButton(onClick = onPhotos, modifier = Modifier.size(32.dp)) {
                    Icon(
                        Icons.Filled.CameraAlt, contentDescription = "Photos", tint = Color.Gray
                    )
                }
                Spacer(modifier = Modifier.width(4.dp))

                IconButton(onClick = onSow, modifier = Modifier.size(32.dp)) {
                    Icon(
                        Icons.Filled.Description, contentDescription = "SOW", tint = Color.Gray
                    )
                }
                Spacer(modifier = Modifier.width(4.dp))

                IconButton(onClick = onNotes, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Filled.StickyNote2, contentDescription = "Notes", tint = Color.Gray)
                }

                // Copy is offered only to Admin, and only on Approved quotes.
                if (userAccessLevel == "Admin" && quote.status == "Approved") {
                    Spacer(modifier = Modifier.width(4.dp))
                    IconButton(onClick = onCopy, modifier = Modifier.size(32.dp)) {
                        Icon(
                            Icons.Filled.ContentCopy, contentDescription = "Copy", tint = Color.Gray
                        )
                    }
                }

                // The technician list is shown to Admin and Manager.
                if (userAccessLevel == "Admin" || userAccessLevel == "Manager") {
                    // Each conditional button brings its own leading spacer, so a hidden button
                    // leaves no gap.
                    Spacer(modifier = Modifier.width(4.dp))
                    IconButton(onClick = onTechList, modifier = Modifier.size(32.dp)) {
                        Icon(
                            Icons.Filled.Group,
                            contentDescription = "Technician List",
                            tint = Color.Gray
                        )
                    }
                }

                Spacer(modifier = Modifier.width(4.dp))
                // Edit is shown to every level, regardless of status.
                IconButton(onClick = onEdit, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.EditNote, contentDescription = "Edit", tint = Color.Gray)
                }

                // Details appears only on Open quotes, for any level except Client.
                if (userAccessLevel != "Client" && quote.status == "Open") {
                    Spacer(modifier = Modifier.width(4.dp))
                    IconButton(onClick = onDetails, modifier = Modifier.size(32.dp)) {
                        Icon(
                            Icons.Filled.Inventory, contentDescription = "Details", tint = Color.Gray
                        )
                    }
                }

                // Delete is Admin-only; the confirmation itself lives in QuoteListContent.
                if (userAccessLevel == "Admin") {
                    Spacer(modifier = Modifier.width(4.dp))
                    IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Filled.Delete, contentDescription = "Delete", tint = Color.Gray)
                    }
                }
            }
        }
    )

    // On success the modal closes and the list reloads: the home's through its refreshTrigger, the
    // quote list by applying the current view again. On error it stays open with the chosen values
    // so the save can be retried.
    if (showStatusModal) {
        // The modal edits the card's selectedStatus and selectedDate through the change callbacks.
        // The quote ID, page type and access level are passed so the dialog can adapt.
        StatusModalDialog(recordID = quote.quoteID,
            pageType = "Quote",
            selectedStatus = selectedStatus,
            selectedDate = selectedDate,
            userAccessLevel = userAccessLevel,
            onStatusChange = { selectedStatus = it },
            onDateChange = { selectedDate = it },
            onSave = {
                isSaving = true
                saveStatus(
                    viewModel = quoteViewModel,
                    quoteID = quote.quoteID,
                    status = selectedStatus,
                    date = selectedDate,
                    onSuccess = { message ->
                        isSaving = false
                        toastVM.showToast(message, ToastType.Success)
                        showStatusModal = false
                        if (refreshTrigger != null) refreshTrigger.value += 1
                        else quoteViewModel.changeView(quoteViewModel.currentQuoteView.value)
                    },
                    onError = { errorMessage ->
                        isSaving = false
                        toastVM.showToast(errorMessage, ToastType.Error)
                    })
            },
            onDismiss = { showStatusModal = false })
    }
}

/**
 * Packs the chosen status and date into a QuoteStatusModel and passes the caller's callbacks to
 * viewModel.saveStatus unchanged. An unset date arrives here as "".
 */
private fun saveStatus(
    viewModel: QuoteViewModel,
    quoteID: Int,
    status: String,
    date: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    val statusData = QuoteStatusModel(
        quoteID = quoteID, status = status, dateOther = date
    )

    viewModel.saveStatus(
        model = statusData, onSuccess = onSuccess, onError = onError
    )
}
