/*
 * Shows one client's locations as a paged, searchable list with edit and delete actions.
 * LocationsListView fetches the signed-in user, takes the user's parentID as the client ID and
 * passes it to ClientLocationsViewModel. Locations load only once that ID is set and the page size
 * is ready. While loading is true a spinner replaces the list. Otherwise LocationsContent shows
 * the search card, the location cards and the pagination inside a pull-to-refresh box. A delete is
 * confirmed in a dialog, run by the view model, reported with a toast, and followed by a bump of a
 * shared counter that reloads the list.
 */
package com.evrevik.portal.ui.locations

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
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
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.ui.components.ClickableAddress
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.DeleteIcon
import com.evrevik.portal.ui.components.EditIcon
import com.evrevik.portal.ui.components.PaginationControls
import com.evrevik.portal.ui.components.ReusableSearchCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ClientLocationsViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * Entry screen. It wires user, client and location view models together and owns the client ID and
 * refresh counter that the child composables depend on.
 */
@Composable
fun LocationsListView(
    navController: NavController,
    viewModel: ClientLocationsViewModel,
    clientsViewModel: ClientsViewModel,
    userViewModel: UserViewModel
) {
    // Read during composition, so the effect keyed on currentUser below restarts each time a
    // different user value is seen here.
    val currentUser = userViewModel.currentUser.value
    // Starts blank, and the load effect treats a blank ID as not ready, so nothing loads until a
    // user with a parentID arrives.
    var clientID by remember { mutableStateOf("") }
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val loading by viewModel.loading.collectAsState()
    // A plain counter whose only job is to be a key of the load effect. Raising it from 0 to 1
    // restarts that effect and reloads the current client's locations.
    val refreshTrigger = remember { mutableIntStateOf(0) }
    
    // Runs once when the screen first composes. If TokenManager returns no user ID, no user is
    // fetched, clientID stays blank and the list never loads.
    LaunchedEffect(Unit) {
        TokenManager.getUserId()?.let { userID -> userViewModel.getUser(userID) }
    }
    // A null user is skipped, so this waits until getUser has filled currentUser.
    LaunchedEffect(currentUser) {
        currentUser?.let { user ->
            try {
                // The ID is stored locally first because it is a key of the load effect. The view
                // model is told before any load that effect starts, and the client record is
                // fetched alongside.
                clientID = user.parentID
                viewModel.setClientID(clientID)
                clientsViewModel.getClient(clientID)
            } catch (e: Exception) {
            }
        }
    }
    // Runs on first composition and again whenever any key changes. It loads only when both
    // conditions hold, so if the page size becomes ready after the client ID is set, the load
    // happens at that point.
    LaunchedEffect(refreshTrigger.intValue, pageSizeReady, clientID) {
        if (pageSizeReady && clientID.isNotBlank()) {
            try {
                viewModel.loadLocations()
            } catch (e: Exception) {
            }
        }
    }
    // While loading is true the whole content, dialog included, leaves composition. Its remembered
    // state, such as the selected location and the dialog flag, is discarded and starts fresh once
    // loading ends.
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
            // The refresh counter is passed as a state holder rather than its value, so a delete
            // inside the content can raise it and restart the load effect in this parent.
            LocationsContent(
                navController = navController,
                clientID = clientID,
                locationsViewModel = viewModel,
                refreshTrigger = refreshTrigger
            )
        }
    }
}
/**
 * Renders the list for an already chosen client. It reads paging, result and loading flows from
 * the view model and keeps the delete-dialog state locally.
 */
@Composable
private fun LocationsContent(
    navController: NavController,
    clientID: String,
    locationsViewModel: ClientLocationsViewModel,
    refreshTrigger: MutableState<Int>
) {    val locations by locationsViewModel.locations.collectAsState()
    val currentPage by locationsViewModel.currentPage.collectAsState()
    val totalPages by locationsViewModel.totalPages.collectAsState()
    // When true, only the message row replaces the cards. The search card and the pagination
    // footer are still emitted.
    val noResults by locationsViewModel.noResults.collectAsState()
    val loading by locationsViewModel.loading.collectAsState()
    val pageSizeReady by locationsViewModel.pageSizeReady.collectAsState()
    
    // Unified toast system - managed by ViewModel
    val toastViewModel: ToastViewModel = viewModel()

    // Dialog state
    var showDeleteDialog by remember { mutableStateOf(false) }
    // The location pending deletion. The dialog is shown only when both this and showDeleteDialog
    // are set.
    var selectedLocation by remember { mutableStateOf<LocationsModel?>(null) }
    
    // Simple pull-to-refresh state
    val pullRefreshState = rememberPullRefreshState(
        refreshing = loading,
        onRefresh = {
            if (pageSizeReady) {
                // Pull-to-refresh calls the view model directly instead of raising refreshTrigger,
                // and does nothing while the page size is not ready.
                locationsViewModel.loadLocations()
            }
        }
    )
    
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Pull-to-Refresh Container
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullRefreshState)
        ) {
            // The search card is the first lazy item, so it scrolls away with the list rather than
            // staying pinned.
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                item {
                    SearchCard(
                        viewModel = locationsViewModel,
                        clientID = clientID,
                        navController = navController
                    )
                }
                if (noResults) {
                    item { Text("No locations found") }
                } else {
                    items(locations) { location ->
                        LocationCard(
                            location = location,
                            onEdit = {
                                navController.navigate(RouteBuilder.editLocation(location.locationID.toString()))
                            },
                            onDelete = {
                                selectedLocation = location
                                showDeleteDialog = true
                            }
                        )
                    }
                }
                // Pagination footer
                if (totalPages > 1) {
                    // The footer is added only for more than one page. With totalPages of 1 or 0,
                    // no pagination controls are shown.
                    item {
                        PaginationControls(
                            viewModel = locationsViewModel,
                            currentPage = currentPage,
                            totalPages = totalPages
                        )
                    }
                }
            }
            // Declared after the list in the same Box, so it draws over the list at the top
            // centre.
            PullRefreshIndicator(
                refreshing = loading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )

            // The confirmation message names the location with the same name logic the cards use.
            // Dismissing clears both the flag and the selection. On success the counter is raised
            // to reload the list and a success toast is shown. On error the dialog just closes and
            // an error toast is shown.
            if (showDeleteDialog && selectedLocation != null) {
                DeleteConfirmDialog(
                    show = true,
                    title = "Delete Item",
                    message = "Are you sure you want to delete \"${PublicFunctions.displayClientName(
                        selectedLocation?.companyName, 
                        selectedLocation?.firstName, 
                        selectedLocation?.lastName
                    )}\"?",
                    onDismiss = { 
                        showDeleteDialog = false
                        selectedLocation = null
                    },
                    onConfirm = {
                        selectedLocation?.let { location ->
                            locationsViewModel.deleteLocation(
                                locationID = location.locationID,
                                onSuccess = { message ->
                                    // Trigger list refresh
                                    refreshTrigger.value++
                                    showDeleteDialog = false
                                    // Show success toast
                                    toastViewModel.showToast(message, ToastType.Success)
                                },
                                onError = { errorMessage ->
                                    showDeleteDialog = false
                                    // Show error toast
                                    toastViewModel.showToast(errorMessage, ToastType.Error)
                                }
                            )
                        }
                    },
                    confirmButtonText = "Delete",
                    cancelButtonText = "Cancel",
                    loadingText = "Deleting..."
                )
            }
        }
    }
    // Unified toast host at the end - handles all toasts via ViewModel
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { index -> toastViewModel.dismissToast(index) }
    )
    }

/**
 * Binds the shared search card to this view model's search state. It gates both search and clear
 * on the page size being ready.
 */
@Composable
internal fun SearchCard(
    viewModel: ClientLocationsViewModel,
    clientID: String,
    navController: NavController
) {
    val totalCount by viewModel.totalCount.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    
    // Both values are read during composition and written back through the callbacks below, so the
    // view model holds the only copy of the search input.
    val searchField = viewModel.searchField.value
    val searchValue = viewModel.searchValue.value
    
    // The first value of each pair is a field key stored in searchField, and the second is the
    // label shown for it.
    val searchFieldOptions = listOf(
        "CompanyName" to "Company Name",
        "FirstName" to "First Name", 
        "LastName" to "Last Name",
        "Address1" to "Address",
        "City" to "City",
        "State" to "State"
    )
    
    // Clear empties only the search value and keeps the chosen field, then reloads the unfiltered
    // list. Add New builds its route from clientID, which is still blank if the user has not
    // resolved yet.
    ReusableSearchCard(
        totalCount = PublicFunctions.pluralizeLabel(totalCount, "Location"),
        searchFieldOptions = searchFieldOptions,
        searchField = searchField,
        onSearchFieldChange = { viewModel.searchField.value = it },
        searchValue = searchValue,
        onSearchValueChange = { viewModel.searchValue.value = it },
        showPageSize = true,
        onSearch = {
            if (pageSizeReady) {
                viewModel.searchLocations()
            }
        },
        onClear = {
            viewModel.searchValue.value = ""
            if (pageSizeReady) {
                viewModel.loadLocations()
            }
        },
        onAddNew = {
            navController.navigate(RouteBuilder.createLocation(clientID))
        }
    )
}

/**
 * Stateless row for one location. Edit and delete are handed back to the caller as callbacks, so
 * navigation and dialog state stay in LocationsContent.
 */
@Composable
internal fun LocationCard(
    location: LocationsModel,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    // Display name using unified logic
    val displayName = PublicFunctions.displayClientName(location.companyName, location.firstName, location.lastName)

    // StandardCard takes the name and address through content and the action row through the
    // trailing lambda.
    StandardCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        content = {
            // Card content
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = displayName,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                
                Spacer(modifier = Modifier.height(4.dp))
                
                // Address using ClickableAddress component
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
        // Action buttons
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = 12.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Edit Button
            IconButton(
                onClick = onEdit,
                modifier = Modifier.size(32.dp)
            ) {
                EditIcon()
            }
            
            // Keeps the two 32 dp action buttons from touching.
            Spacer(modifier = Modifier.width(4.dp))
            
            // Delete Button
            IconButton(
                onClick = onDelete,
                modifier = Modifier.size(32.dp)
            ) {
                DeleteIcon()
            }
        }
    }
}
