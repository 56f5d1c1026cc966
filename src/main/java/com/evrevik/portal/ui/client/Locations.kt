/*
 * Shows one client's locations as a searchable, paged list with pull-to-refresh, edit and delete.
 * ClientLocationsListView waits until the view model reports pageSizeReady. It then fetches the
 * user's access level, the client and the locations, and crossfades between a spinner and
 * LocationsContent according to the loading flow. LocationsContent reads the list, paging and
 * empty-state flows, sends header dropdown choices to other client routes and owns the delete
 * dialog state. A successful delete increments the refreshTrigger counter owned by the outer
 * screen, which re-runs its load effect. SearchCard and LocationCard hold no state of their own:
 * they push search edits into the view model and pass edit and delete taps back up.
 */
package com.evrevik.portal.ui.client

import androidx.compose.animation.Crossfade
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.LocationsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.ClickableAddress
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PaginationControls
import com.evrevik.portal.ui.components.ReusableSearchCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getClientViewOptions
import com.evrevik.portal.viewmodels.ClientLocationsViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

// =======================
// Locations List View
// =======================
@Composable
fun ClientLocationsListView(
    navController: NavController,
    clientID: String,
    viewModel: ClientLocationsViewModel,
    clientsViewModel: ClientsViewModel,
    userViewModel: UserViewModel) {

    // Client starts as null until getClient fills it, so the effect below checks for null before
    // reading its type.
    val client by clientsViewModel.client.collectAsState()

    // Both strings start empty, so the header options and the Admin-only delete button are
    // computed from empty values until the client and the access level arrive.
    var clientType by remember { mutableStateOf("") }
    var accessLevel by remember { mutableStateOf("") }
    // pageSizeReady gates every load in this file: the effect below, pull-to-refresh, search and
    // reset all do nothing while it is false.
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val loading by viewModel.loading.collectAsState()

    // The counter is a key of the load effect, so any increment re-runs it; LocationsContent
    // receives the same object and increments it after a delete, for example from 0 to 1.
    val refreshTrigger = remember { mutableIntStateOf(0) }
    // Flag that keeps clientType from being overwritten by later client emissions.
    var hasClientBeenLoaded by remember { mutableStateOf(false) }

    // API calls only once the page size is ready; re-run on refresh
    LaunchedEffect(refreshTrigger.intValue, pageSizeReady) {
        // The effect restarts whenever refreshTrigger or pageSizeReady changes, but it only loads
        // once pageSizeReady is true; a false-to-true change starts the first load.
        if (pageSizeReady) {
            // An exception from any call here stops the remaining calls and is swallowed, so the
            // screen keeps whatever state the view models already hold.
            try {
                // The level comes back through a callback and is written to local state, which
                // recomposes the header options and each card's delete button.
                userViewModel.getAccessLevel { level ->
                    accessLevel = level
                }
                // The client ID is handed to the view model before loadLocations is called.
                viewModel.setClientID(clientID)
                clientsViewModel.getClient(clientID)
                viewModel.loadLocations()
            } catch (_: Exception) {
                // Errors are ignored here
            }
        }
    }

    // Load client type only once when client is first loaded
    LaunchedEffect(client) {
        // Because of the flag, only the first non-null client sets clientType, even if getClient
        // runs again after a refresh and emits a new client.
        if (!hasClientBeenLoaded && client != null) {
            hasClientBeenLoaded = true
            // client is a delegated property, so Kotlin cannot smart-cast it after the null check,
            // which is why !! is needed.
            clientType = client!!.type
        }
    }

    // Show loading indicator when data is being fetched
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            // While loading is true the whole content, header included, is replaced by this
            // centered spinner and label.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Loading locations...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // Show the actual content when not loading
            LocationsContent(
                navController = navController,
                clientID = clientID,
                clientType = clientType,
                viewModel = viewModel,
                accessLevel = accessLevel,
                refreshTrigger = refreshTrigger
            )
        }
    }
}

// =======================
// Main Locations Content
// =======================
@Composable
private fun LocationsContent(
    navController: NavController,
    clientID: String,
    clientType: String,
    viewModel: ClientLocationsViewModel,
    accessLevel: String,
    refreshTrigger: MutableState<Int>
) {
    // Toast system
    val toastViewModel: ToastViewModel = viewModel()

    // Server-side data and state
    val locations by viewModel.locations.collectAsState()
    // Paging state passed straight to PaginationControls below.
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    // When true, a single "No locations found." item takes the place of every location card.
    val noResults by viewModel.noResults.collectAsState()
    // Also passed as the refreshing flag of the pull-to-refresh state and indicator.
    val loading by viewModel.loading.collectAsState()
    // Re-read here so that pull-to-refresh is ignored until the page size is known.
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // Header dropdown state
    var selectedOption by remember { mutableStateOf("Locations") }

    // Delete functionality states
    var showDeleteDialog by remember { mutableStateOf(false) }
    // The location waiting for confirmation; the dialog is shown only while this is set and
    // showDeleteDialog is true.
    var locationToDelete by remember { mutableStateOf<LocationsModel?>(null) }

    // Pull-to-refresh
    val pullRefreshState = rememberPullRefreshState(
        refreshing = loading,
        onRefresh = { if (pageSizeReady) viewModel.loadLocations() },
    )

    // The header dropdown sits above the scrolling box, so it does not scroll with the list.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The options depend on accessLevel and clientType, so the list can change once those
        // values load.
        val clientViewOptions = getClientViewOptions(accessLevel,clientType)
        // Each label in the when maps to a client route built from clientID, and a label with no
        // branch does nothing. "Tasks" opens the clientView route, and choosing "Locations"
        // navigates to this screen's own route again.
        HeaderDropdown(
            selectedOption = selectedOption,
            options = clientViewOptions,
            getOptionLabel = { it },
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
                    "Payments"->navController.navigate(RouteBuilder.clientPayments(clientID))
                }
            },
            modifier = Modifier.fillMaxWidth()
        )

        // The pullRefresh modifier on the box detects the pull gesture, and the indicator is
        // layered over the list inside the same box.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopStart
        ) {
            // Search card, results and pagination are all items of one LazyColumn, so they scroll
            // together.
            LazyColumn(modifier = Modifier.fillMaxSize()) {

                // The search card is always the first item, even when there are no results.
                item {
                    SearchCard(
                        viewModel = viewModel,
                        clientID = clientID,
                        navController = navController
                    )
                }

                // The empty message and the cards never appear together, while pagination below
                // can still show alongside the empty message.
                if (noResults) {
                    item {
                        Column(
                            modifier = Modifier
                                .padding(16.dp)
                                .fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = "No locations found.",
                                fontWeight = FontWeight.SemiBold,
                                fontSize = 16.sp
                            )
                        }
                    }
                } else {
                    // Each card's edit and delete callbacks capture that card's own location.
                    // Delete only stores the location and opens the dialog; nothing is removed
                    // until the dialog is confirmed.
                    items(locations) { location ->
                        LocationCard(
                            location = location,
                            onEdit = {
                                navController.navigate(
                                    RouteBuilder.editClientLocation(
                                        location.locationID.toString()
                                    )
                                )
                            },
                            onDelete = {
                                locationToDelete = location
                                showDeleteDialog = true
                            },
                            accessLevel = accessLevel
                        )
                    }
                }

                // Pagination controls
                if (totalPages > 1) {
                    // Controls appear only when there is more than one page; with totalPages of 1
                    // they are hidden.
                    item {
                        PaginationControls(
                            viewModel = viewModel,
                            currentPage = currentPage,
                            totalPages = totalPages
                        )
                    }
                }
            }

            // Declared after the LazyColumn so it is drawn on top of it at the top center.
            PullRefreshIndicator(
                refreshing = loading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )

            // Delete Confirmation Dialog
            if (showDeleteDialog && locationToDelete != null) {
                // isOpen is fixed to true because the enclosing if already decides visibility. The
                // name in the message is built the same way as on the card. On confirm the dialog
                // stays open until deleteLocation calls back. Success bumps refreshTrigger to
                // reload and shows a success toast, and an error closes the dialog with an error
                // toast.
                DeleteConfirmDialog(
                    isOpen = true,
                    title = "Delete Item",
                    message = "Are you sure you want to delete \"${PublicFunctions.displayClientName(
                        locationToDelete?.companyName,
                        locationToDelete?.firstName,
                        locationToDelete?.lastName
                    )}\"?",
                    onDismiss = {
                        showDeleteDialog = false
                        locationToDelete = null
                    },
                    onConfirm = {
                        locationToDelete?.let { location ->
                            viewModel.deleteLocation(
                                locationID = location.locationID,
                                onSuccess = { message ->
                                    refreshTrigger.value += 1
                                    showDeleteDialog = false
                                    toastViewModel.showToast(message, ToastType.Success)
                                },
                                onError = { errorMessage ->
                                    showDeleteDialog = false
                                    toastViewModel.showToast(errorMessage, ToastType.Error)
                                }
                            )
                        }
                    },
                    confirmText = "Delete",
                    dismissText = "Cancel",
                    loadingText = "Deleting..."
                )
            }
        }
    }

    // Toast host
    ToastHost(
        toasts = toastViewModel.toasts,
        onToastDismiss = { toastViewModel.dismissToast(it) }
    )
}

// =======================
// Components
// =======================
@Composable
private fun SearchCard(
    viewModel: ClientLocationsViewModel,
    clientID: String,
    navController: NavController
) {
    // Get the total count for the label
    val totalCount by viewModel.totalCount.collectAsState()
    // Needed so that search and reset are ignored until the page size is known.
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // Get search field and value from viewModel
    val searchField by viewModel.searchField
    // searchField and searchValue are Compose State objects in the view model; they are read by
    // delegation and written through .value in the callbacks below.
    val searchValue by viewModel.searchValue

    // Each pair couples a field key with its display label, and the card label is derived from
    // totalCount by pluralizeLabel. Reset clears only the search value and keeps the chosen field,
    // then reloads the unfiltered list.
    ReusableSearchCard(
        label = PublicFunctions.pluralizeLabel(totalCount, "Location"),
        fieldOptions = listOf(
            "CompanyName" to "Company Name",
            "FirstName" to "First Name",
            "LastName" to "Last Name",
            "Address1" to "Address",
            "City" to "City",
            "State" to "State"
        ),

        // server-side search field/value
        searchField = searchField,
        onSearchFieldChange = { viewModel.searchField.value = it },

        searchValue = searchValue,
        onSearchValueChange = { viewModel.searchValue.value = it },

        isOpen = true,

        // server integration
        onSearchRemote = {
            if (pageSizeReady) viewModel.searchLocations()
        },
        onResetRemote = {
            viewModel.searchValue.value = ""
            // reload after clearing
            if (pageSizeReady) viewModel.loadLocations()
        },

        onCreate = {
            navController.navigate(RouteBuilder.createClientLocation(clientID))
        }
    )
}

/**
 * Renders one location and passes edit and delete taps to the caller, which owns navigation and
 * the delete dialog.
 */
@Composable
private fun LocationCard(
    location: LocationsModel,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    accessLevel: String
) {
    // Uses the same name helper and the same three fields as the delete dialog, so the card and
    // the confirmation message show the same name.
    val displayName = PublicFunctions.displayClientName(
        location.companyName,
        location.firstName,
        location.lastName
    )

    // StandardCard takes the name and address as its content and the trailing lambda as the action
    // row.
    StandardCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        content = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp)
            ) {
                // The display name in semibold above the address.
                Text(
                    text = displayName,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // Small gap between the name and the address.
                Spacer(modifier = Modifier.height(4.dp))

                // The address is passed as separate parts for ClickableAddress to render.
                ClickableAddress(
                    address1 = location.address1,
                    address2 = location.address2,
                    city = location.city,
                    state = location.state,
                    zip = location.zip
                )
            }
        }
    ) {
        // Edit & Delete buttons, right-aligned
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = 12.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {

            // The edit button is shown for every access level.
            IconButton(
                onClick = onEdit,
                modifier = Modifier.size(32.dp)
            ) {
                // A 16dp icon inside a 32dp touch target, tinted with the primary color.
                Icon(
                    imageVector = Icons.Default.Edit,
                    contentDescription = "Edit Location",
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.size(16.dp)
                )
            }

            // The delete button appears only when accessLevel equals "Admin" exactly, so it stays
            // hidden while the level is still the initial empty string.
            if (accessLevel == "Admin") {
                // Gap between the edit and delete buttons, present only when delete is shown.
                Spacer(modifier = Modifier.width(4.dp))

                // onDelete only reports the tap to the caller.
                IconButton(
                    onClick = onDelete,
                    modifier = Modifier.size(32.dp)
                ) {
                    // Tinted with the theme's error color to set it apart from the edit icon.
                    Icon(
                        imageVector = Icons.Default.Delete,
                        contentDescription = "Delete Location",
                        tint = MaterialTheme.colorScheme.error,
                        modifier = Modifier.size(16.dp)
                    )
                }
            }
        }
    }
}
