/*
 * Builds the home dashboard from HomeViewModel flows plus local dialog state. Once pageSizeReady
 * is true, a LaunchedEffect calls preparePage, and it calls it again each time refreshTrigger
 * changes. The LazyColumn shows the search card, then a spinner, a no-results item or the quote or
 * work order cards, and a pager when there is more than one page. Cards open confirm dialogs by
 * setting a target and a show flag. Confirming calls the work order or quote view model, whose
 * result goes to onDone; onDone shows a toast and bumps refreshTrigger, which reloads the page.
 * View names such as "OpenWO" key the counts, labels and search routing in the helpers below.
 */
package com.evrevik.portal.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.helpers.provideQuoteViewModel
import com.evrevik.portal.helpers.provideWorkOrderViewModel
import com.evrevik.portal.models.QuotesModel
import com.evrevik.portal.models.WorkOrdersModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.ReusableSearchCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.HomeViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * The dashboard: the signed-in user's work order and quote counts by status in the view chooser,
 * and the list of the chosen view (work orders or quotes) with its search card and pager. The
 * page is prepared (access level, counts, view) once the page size is known and again whenever a
 * card or dialog bumps refreshTrigger.
 */
@Composable
fun HomeView(navController: NavController, homeViewModel: HomeViewModel) {
    // The same ToastViewModel instance is passed to the item contents, so their toasts and the
    // dialogs' toasts share one host.
    val toastViewModel: ToastViewModel = androidx.lifecycle.viewmodel.compose.viewModel()
    val workOrderViewModel = provideWorkOrderViewModel()
    val quoteViewModel = provideQuoteViewModel()
    // Kept as a State, not unwrapped, because the search card and item helpers receive the State
    // itself.
    val accessLevel = homeViewModel.accessLevel.collectAsState()
    val workOrders by homeViewModel.workOrders.collectAsState()
    val quotes by homeViewModel.quotes.collectAsState()
    val noResults by homeViewModel.noResults.collectAsState()
    val loading by homeViewModel.loading.collectAsState()
    val totalPages by homeViewModel.totalPages.collectAsState()
    val pageSizeReady by homeViewModel.pageSizeReady.collectAsState()
    // A counter whose only job is to change. Cards and dialogs increment it to rerun the
    // LaunchedEffect below.
    val refreshTrigger = remember { mutableIntStateOf(0) }
    // Each dialog uses a target plus a show flag, and a dialog appears only while both are set.
    // Dismissing clears only the flag.
    val woToDelete = remember { mutableStateOf<WorkOrdersModel?>(null) }
    val showWoDeleteDialog = remember { mutableStateOf(false) }
    val quoteToCopy = remember { mutableStateOf<QuotesModel?>(null) }
    val showQuoteCopyDialog = remember { mutableStateOf(false) }
    val quoteToDelete = remember { mutableStateOf<QuotesModel?>(null) }
    val showQuoteDeleteDialog = remember { mutableStateOf(false) }
    val mainView = homeViewModel.currentMainView
    // A substring test, so "OpenQuote" and "CanceledQuote" select the quote list while "OpenWO"
    // selects work orders.
    val isQuoteView = mainView.value.contains("Quote")

    // The effect runs on first composition but does nothing until the page size is known. A change
    // to either key cancels any running call and starts a new one.
    LaunchedEffect(refreshTrigger.intValue, pageSizeReady) {
        if (pageSizeReady) homeViewModel.preparePage()
    }

    Column(modifier = Modifier.fillMaxSize()) {
        HomeViewChooser(homeViewModel, accessLevel.value)
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            item { HomeSearchCardItem(isQuoteView, homeViewModel, navController, accessLevel).Content(this) }
            // Only one branch renders, and loading outranks noResults; for example, a reload that
            // follows an empty result shows the spinner, not the empty message.
            if (loading) {
                item {
                    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
            } else if (noResults) {
                item { NoResultsItem(mainView).Content(this) }
            } else if (isQuoteView) {
                // Keyed by id, so each card's remembered status follows its own quote across reloads.
                items(
                    quotes.size, ItemKeyLookup({ (it as QuotesModel).quoteID }, quotes),
                    ItemContentTypeLookup(NullItemContentType, quotes),
                    QuoteItemContent(quotes, toastViewModel, quoteViewModel, refreshTrigger, navController,
                        quoteToCopy, showQuoteCopyDialog, quoteToDelete, showQuoteDeleteDialog, accessLevel)
                )
            } else {
                // Built once per composition and shared by every row; the items call below invokes
                // it with each row's index.
                val workOrderItem = HomeWorkOrderItemContent(workOrders, toastViewModel, workOrderViewModel,
                    navController, refreshTrigger, woToDelete, showWoDeleteDialog, accessLevel)
                // Keyed by woID, so row state follows each work order when the list reloads or
                // reorders.
                items(
                    workOrders.size, ItemKeyLookup({ (it as WorkOrdersModel).woID }, workOrders),
                    ItemContentTypeLookup(NullItemContentType, workOrders)
                ) { index -> workOrderItem(this, index) }
            }
            // With totalPages of 0 or 1 no pager item is added.
            if (totalPages > 1) item(content = homePaginationBarItem(homeViewModel))
        }
    }

    // Shared by all three dialogs. For example, a successful delete shows a Success toast and
    // moves refreshTrigger from n to n+1, so preparePage reloads the counts and the list.
    val onDone = { message: String, type: ToastType ->
        toastViewModel.showToast(message, type)
        refreshTrigger.intValue += 1
    }
    // takeIf drops the target while the flag is false, so a dismissed dialog stays hidden even
    // though woToDelete still holds the work order.
    woToDelete.value?.takeIf { showWoDeleteDialog.value }?.let { wo ->
        DeleteConfirmDialog(
            showDialog = true,
            title = "Delete Work Order",
            message = "Are you sure you want to delete \"${wo.woID}\"?",
            onDismiss = { showWoDeleteDialog.value = false },
            onConfirm = {
                showWoDeleteDialog.value = false
                workOrderViewModel.deleteWorkOrder(wo.woID, { onDone(it, ToastType.Success) }, { onDone(it, ToastType.Error) })
            }
        )
    }
    // Reuses DeleteConfirmDialog as a generic confirm dialog; confirming creates a work order from
    // the quote rather than deleting anything.
    quoteToCopy.value?.takeIf { showQuoteCopyDialog.value }?.let { quote ->
        DeleteConfirmDialog(
            showDialog = true,
            title = "Copy Quote",
            message = "Copy quote #${quote.quoteID} to a new work order?",
            onDismiss = { showQuoteCopyDialog.value = false },
            onConfirm = {
                showQuoteCopyDialog.value = false
                workOrderViewModel.addWorkOrderFromQuote(quote.quoteID, { onDone(it, ToastType.Success) }, { onDone(it, ToastType.Error) })
            }
        )
    }
    // The flag is cleared before the call, so the dialog closes at once and does not wait for the
    // server.
    quoteToDelete.value?.takeIf { showQuoteDeleteDialog.value }?.let { quote ->
        DeleteConfirmDialog(
            showDialog = true,
            title = "Delete Quote",
            message = "Are you sure you want to delete \"${quote.quoteID}\"?",
            onDismiss = { showQuoteDeleteDialog.value = false },
            onConfirm = {
                showQuoteDeleteDialog.value = false
                quoteViewModel.deleteQuote(quote.quoteID, { onDone(it, ToastType.Success) }, { onDone(it, ToastType.Error) })
            }
        )
    }

    // Composed after the list and the dialogs.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

/**
 * The view chooser, each view labelled with its count. A tech gets the views getView loads for
 * techs; On Hold and Denied are for everyone else, Canceled for Admin and Client, as on the lists.
 */
@Composable
private fun HomeViewChooser(viewModel: HomeViewModel, accessLevel: String) {
    // Each count flow is collected into its current value, e.g. "OpenWO" to 12. Every composition
    // builds the map in the same fixed order, which keeps the collectAsState calls stable.
    val counts = viewCounts(viewModel).mapValues { it.value.collectAsState().value }
    // Tech gets six views, Admin and Client get all ten, and any other level gets eight (On Hold
    // and Denied, but no Canceled).
    val views = buildList {
        addAll(listOf("AllWO", "OpenWO", "CompletedWO"))
        if (accessLevel != "Tech") add("HoldWO")
        if (accessLevel == "Admin" || accessLevel == "Client") add("CanceledWO")
        addAll(listOf("AllQuote", "OpenQuote", "ApprovedQuote"))
        if (accessLevel != "Tech") add("DeniedQuote")
        if (accessLevel == "Admin" || accessLevel == "Client") add("CanceledQuote")
    }
    // Views missing from counts fall back to the raw name; a counted one such as "OpenWO" with 3
    // renders as "Open Work Orders (3)".
    HeaderDropdown(
        selectedView = viewModel.currentMainView.value,
        options = views,
        // Until the server names the view, the chooser shows "Loading".
        getDisplayName = { view -> counts[view]?.let { "${viewLabel(view)} ($it)" } ?: view },
        onViewSelected = { view -> viewModel.changeView(view) },
        modifier = Modifier.fillMaxWidth()
    )
}

/** The count of each view. */
private fun viewCounts(viewModel: HomeViewModel) = mapOf(
    "AllWO" to viewModel.totalWoCount, "OpenWO" to viewModel.openWoCount,
    "CompletedWO" to viewModel.completedWoCount, "HoldWO" to viewModel.holdWoCount,
    "CanceledWO" to viewModel.canceledWoCount, "AllQuote" to viewModel.totalQuoteCount,
    "OpenQuote" to viewModel.openQuoteCount, "ApprovedQuote" to viewModel.approvedQuoteCount,
    "DeniedQuote" to viewModel.deniedQuoteCount, "CanceledQuote" to viewModel.canceledQuoteCount,
)

/** "OpenWO" is "Open Work Orders", "AllQuote" "All Quotes", "HoldWO" "On Hold Work Orders". */
private fun viewLabel(view: String) = "${viewStatus(view)} ${if (view.endsWith("WO")) "Work Orders" else "Quotes"}"

/**
 * "HoldWO" becomes "On Hold", "CanceledQuote" becomes "Canceled", and "AllQuote" becomes "All",
 * because removeSuffix leaves the text unchanged when it does not end with that suffix.
 */
private fun viewStatus(view: String) =
    view.removeSuffix("WO").removeSuffix("Quote").let { if (it == "Hold") "On Hold" else it }

/**
 * Search card of the work order views: the count of the current view, the search field and text,
 * and a New button to pick the client of a new work order.
 */
@Composable
internal fun WorkOrderSearchCard(viewModel: HomeViewModel, accessLevel: String, navController: NavController) {
    HomeSearchCard(viewModel, accessLevel, navController, "WoID" to "WO #", "Work Order", "WorkOrder")
}

/** Search card of the quote views; a tech searches the quotes for techs. */
@Composable
internal fun QuoteSearchCard(viewModel: HomeViewModel, accessLevel: String, navController: NavController) {
    HomeSearchCard(viewModel, accessLevel, navController, "QuoteID" to "Quote #", "Quote", "Quote")
}

/**
 * The idField pair becomes the first search option, noun builds the title and picks the work order
 * search, and lookupType goes to the client lookup route.
 */
@Composable
private fun HomeSearchCard(
    viewModel: HomeViewModel,
    accessLevel: String,
    navController: NavController,
    idField: Pair<String, String>,
    noun: String,
    lookupType: String,
) {
    val view = viewModel.currentMainView.value
    // A view not in the count map, such as "Loading", falls back to the total count for the noun.
    val count = (viewCounts(viewModel)[view]
        ?: if (noun == "Work Order") viewModel.totalWoCount else viewModel.totalQuoteCount).collectAsState().value
    // "All" is dropped, so the All views title as just the noun, while "OpenWO" gives "Open Work
    // Order"; that label goes to pluralizeLabel with the count.
    val status = viewStatus(view).takeIf { it != "All" }.orEmpty()
    ReusableSearchCard(
        title = PublicFunctions.pluralizeLabel(count, "$status $noun".trim()),
        options = listOf(idField, "Ticket" to "Ticket #", "CompanyName" to "Company Name",
            "FirstName" to "First Name", "LastName" to "Last Name", "City" to "City", "Zip" to "Zip Code"),
        selectedOption = viewModel.searchField.value,
        onOptionSelected = { viewModel.searchField.value = it },
        searchValue = viewModel.searchValue.value,
        onSearchValueChange = { viewModel.searchValue.value = it },
        showNewButton = accessLevel != "Client",
        onGoClick = {
            // A search starts at the first page.
            viewModel._currentPage.value = 1
            when {
                // noun alone picks the work order search, and the Tech check applies only to
                // quotes.
                noun == "Work Order" -> viewModel.searchWorkOrders()
                accessLevel == "Tech" -> viewModel.searchQuotesForTechs()
                else -> viewModel.searchQuotes()
            }
        },
        onClearClick = {
            // getView reloads the first page of the view with the loader for the access level.
            viewModel.searchValue.value = ""
            viewModel.getView()
        },
        onNewClick = { navController.navigate(RouteBuilder.lookupClient(lookupType)) }
    )
}
