/*
 * Shows a searchable, paged list of one client's locations and lets the user pick one to start a
 * work order or a quote. LookupLocationsListView starts loading once the locations view model
 * reports pageSizeReady. It shows a spinner while loading and otherwise shows LocationsContent.
 * That content shows the search card, then either a "No locations found" message or one
 * LocationCard per location, and then a pagination bar. All list state lives in the two view
 * models; the composables here only collect it and send search, clear, page, refresh and select
 * actions back. Each reload or search call in this file first checks pageSizeReady.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.LocationsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.ClickableAddress
import com.evrevik.portal.ui.components.ReusableSearchCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.viewmodels.ClientLocationsViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel

/**
 * Lookup Locations screen with loading spinner and empty state handling.
 */
@Composable
fun LookupLocationsListView(
    navController: NavController,
    clientID: String,
    source: String,
    viewModel: ClientLocationsViewModel,
    clientViewModel: ClientsViewModel
) {
    val client = clientViewModel.client.collectAsState()
    // Holds the client's type; only the effect below sets it, once, from the first non-null
    // client.
    var clientType by remember { mutableStateOf("") }
    val loading = viewModel.loading.collectAsState()
    // Every call that loads or searches in this file checks this flag first.
    val pageSizeReady = viewModel.pageSizeReady.collectAsState()

    /* -------------------------------------------------------------
     * Initial data load (waits for pageSizeReady)
     * ------------------------------------------------------------- */
    LaunchedEffect(Unit, pageSizeReady.value) {
        // The effect is keyed on pageSizeReady.value, so it runs again when the flag changes: a
        // run while it is false does nothing, and the run after it turns true does the load.
        // setClientID comes before loadLocations so the ID is in place when loading starts. Any
        // exception these calls throw directly is swallowed and the screen stays as it is.
        if (pageSizeReady.value) {
            try {
                viewModel.setClientID(clientID)
                clientViewModel.getClient(clientID)
                viewModel.loadLocations()
            } catch (_: Exception) {
            }
        }
    }

    /* Track first successful client load */
    var hasClientBeenLoaded by remember { mutableStateOf(false) }
    // This runs on every new client value, but hasClientBeenLoaded lets only the first non-null
    // client set clientType. Later emissions, such as a reloaded client, do not overwrite it until
    // this composable leaves composition and its remembered state is reset.
    LaunchedEffect(client.value) {
        if (!hasClientBeenLoaded && client.value != null) {
            hasClientBeenLoaded = true
            clientType = client.value!!.type
        }
    }

    /* -------------------------------------------------------------
     * UI: LOADING spinner or locations content
     * ------------------------------------------------------------- */
    Crossfade(targetState = loading.value) { isLoading ->
        if (isLoading) {
            // While loading is true, this spinner replaces the whole content, search card
            // included. The search field and text survive because they are kept in the view model,
            // not here.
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
                        text = "Loading locations...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            /* ----------  MAIN CONTENT  ---------- */
            LocationsContent(navController, clientID, source, viewModel)
        }
    }
}

/* -------------------------------------------------------------
 * MAIN LOCATIONS CONTENT (Column + pull to refresh)
 * ------------------------------------------------------------- */
@Composable
private fun LocationsContent(
    navController: NavController,
    clientID: String,
    source: String,
    viewModel: ClientLocationsViewModel
) {
    // LocationsContent collects the same view model flows again itself rather than taking the
    // values from its caller.
    val locations = viewModel.locations.collectAsState()
    val currentPage = viewModel.currentPage.collectAsState()
    val totalPages = viewModel.totalPages.collectAsState()
    val noResults = viewModel.noResults.collectAsState()
    val loading = viewModel.loading.collectAsState()
    val pageSizeReady = viewModel.pageSizeReady.collectAsState()

    // refreshing follows the shared loading flag, so the pull indicator reflects any load, not
    // only one started by a pull. A pull made before the page size is ready is ignored.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = loading.value,
        onRefresh = {
            if (pageSizeReady.value) viewModel.loadLocations()
        }
    )

    Column(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(state = pullRefreshState)
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize()
            ) {
                // The search card is the first lazy item, so it scrolls away with the list instead
                // of staying pinned.
                item {
                    LookupSearchCard(viewModel, clientID, navController)
                }

                /* Only show items when we *know* there are results */
                if (noResults.value) {
                    item {
                        Text(
                            text = "No locations found",
                            modifier = Modifier.padding(16.dp),
                            color = Color.Gray
                        )
                    }
                } else {
                    // Each location's numeric ID is turned into a string because the route
                    // builders take string IDs.
                    items(locations.value) { location ->
                        val locationID = location.locationID.toString()
                        LocationCard(location) {
                            // source decides where Select leads: "WorkOrder" opens a new work
                            // order and "Quote" opens a new quote, both for this client and
                            // location. Any other source value makes Select do nothing.
                            if (source == "WorkOrder") {
                                navController.navigate(RouteBuilder.createClientWorkOrder(clientID, locationID))
                            }
                            if (source == "Quote") {
                                navController.navigate(RouteBuilder.createClientQuote(clientID, locationID))
                            }
                        }
                    }
                }

                // The bar appears only when there is more than one page. For example, totalPages
                // of 0 or 1 hides it and 3 shows it. Choosing a page is passed to
                // viewModel.setPage.
                if (totalPages.value > 1) {
                    item {
                        PaginationBar(
                            currentPage.value,
                            totalPages.value
                        ) { page: Int ->
                            viewModel.setPage(page)
                        }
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

/* -------------------------------------------------------------
 * SEARCH CARD
 * ------------------------------------------------------------- */
@Composable
private fun LookupSearchCard(
    viewModel: ClientLocationsViewModel,
    clientID: String,
    navController: NavController
) {
    // totalCount feeds the label above the search fields.
    val totalCount = viewModel.totalCount.collectAsState()
    val pageSizeReady = viewModel.pageSizeReady.collectAsState()

    // In each pair, the first string is the field key stored in viewModel.searchField and the
    // second is the text the user sees.
    val searchFieldOptions: List<Pair<String, String>> = listOf(
        "CompanyName" to "Company Name",
        "FirstName" to "First Name",
        "LastName" to "Last Name",
        "Address1" to "Address",
        "City" to "City",
        "State" to "State"
    )

    // The selected field and the search text are read from and written to the view model directly,
    // so the card keeps no copy of its own.
    val searchField = viewModel.searchField.value
    val searchValue = viewModel.searchValue.value

    // The label is built from the total count and the word "Location".
    val locationsLabel = PublicFunctions.pluralizeLabel(totalCount.value, "Location")

    ReusableSearchCard(
        totalCountLabel = locationsLabel,
        searchFieldOptions = searchFieldOptions,
        selectedField = searchField,
        onFieldChange = { viewModel.searchField.value = it },
        searchValue = searchValue,
        onValueChange = { viewModel.searchValue.value = it },
        showAddButton = true,
        onSearch = {
            if (pageSizeReady.value) {
                // A search uses the field and text already stored on the view model by the two
                // change handlers above.
                viewModel.searchLocations()
            }
        },
        onClear = {
            viewModel.searchValue.value = ""
            if (pageSizeReady.value) {
                // Clearing empties the stored text first and then reloads with loadLocations
                // rather than searchLocations. onAdd, by contrast, navigates to the new-location
                // screen without checking pageSizeReady.
                viewModel.loadLocations()
            }
        },
        onAdd = { navController.navigate(RouteBuilder.createClientLocation(clientID)) }
    )
}

/* -------------------------------------------------------------
 * LOCATION CARD
 * ------------------------------------------------------------- */
@Composable
private fun LocationCard(
    location: LocationsModel,
    onSelect: () -> Unit
) {
    // The title comes from the company, first and last names, joined by the shared helper.
    val displayName = PublicFunctions.displayClientName(
        compName = location.companyName,
        firstName = location.firstName,
        lastName = location.lastName
    )

    // The content lambda fills the body with the name and address; the trailing lambda below
    // supplies the row holding the Select button.
    StandardCard(modifier = Modifier
        .fillMaxWidth()
        .padding(8.dp),
        content = {
            Column(modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp)) {
                Text(
                    text = displayName,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.height(4.dp))
                ClickableAddress(
                    address1 = location.address1,
                    address2 = location.address2,
                    city = location.city,
                    state = location.state,
                    zip = location.zip
                )
            }
        }) {

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // onSelect is the navigation that LocationsContent chose from source, so this button
            // itself knows nothing about work orders or quotes.
            Button(
                onClick = onSelect,
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(MaterialTheme.colorScheme.primary)
            ) {
                Text(text = "Select")
            }
        }
    }
}
