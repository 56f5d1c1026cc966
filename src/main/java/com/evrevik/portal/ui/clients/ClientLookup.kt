/*
 * Client picker. It loads clients once the view model reports pageSizeReady, shows a spinner while
 * loading and otherwise a lazy list of search card, client rows and pagination. List state such as
 * clients, pages, counts and search field lives in ClientsViewModel, and these composables only
 * read its flows and call loadClients or searchClients. The source string goes from
 * ClientLookupListView through ClientLookupContent into each row's select action, where it picks
 * the next route.
 */
package com.evrevik.portal.ui.clients

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.ClientsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.ClickableAddress
import com.evrevik.portal.ui.components.PaginationControls
import com.evrevik.portal.ui.components.ReusableSearchCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.viewmodels.ClientsViewModel

/**
 * Looks up the client that a new work order, quote or payment is for (source "WorkOrder", "Quote"
 * or "Payment"): the clients list with a search and a Select button on each client. Selecting a
 * client goes on to its location lookup for a work order or quote, and to the new payment form for
 * a payment.
 */
@Composable
fun ClientLookupListView(
    navController: NavController,
    source: String,
    viewModel: ClientsViewModel
) {
    // pageSizeReady gates both the first load and the search card's actions below.
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val loading by viewModel.loading.collectAsState()

    // Keyed only on pageSizeReady, so clients load once it turns true and do not reload when
    // source changes.
    LaunchedEffect(pageSizeReady) {
        if (pageSizeReady) viewModel.loadClients()
    }

    // While loading is true the list is disposed and the spinner shows; the list is rebuilt when
    // loading turns false.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Loading clients...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // source is passed on unchanged so each row's select action can branch on it.
            ClientLookupContent(navController, source, viewModel)
        }
    }
}

@Composable
private fun ClientLookupContent(navController: NavController, source: String, viewModel: ClientsViewModel) {
    // All list data comes from view model flows; the search field and value are instead read as
    // plain state values inside the search card.
    val clients by viewModel.clients.collectAsState()
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    val totalCount by viewModel.totalCount.collectAsState()
    val noResults by viewModel.noResults.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item {
            // Each option pairs a search key with its label; onSearch runs only once pageSizeReady
            // is true.
            ReusableSearchCard(
                entityType = PublicFunctions.pluralizeLabel(totalCount, "Client"),
                searchOptions = listOf(
                    "CompanyName" to "Company Name",
                    "FirstName" to "First Name",
                    "LastName" to "Last Name",
                    "Email" to "Email Address",
                    "PeopleID" to "Account #"
                ),
                selectedField = viewModel.searchField.value,
                onFieldChange = { viewModel.searchField.value = it },
                searchValue = viewModel.searchValue.value,
                onSearchValueChange = { viewModel.searchValue.value = it },
                showAddEntity = false,
                onSearch = { if (pageSizeReady) viewModel.searchClients() },
                onReset = {
                    viewModel.searchValue.value = ""
                    if (pageSizeReady) viewModel.loadClients()
                }
            )
        }

        // noResults takes precedence over clients, so no rows show while it is true.
        if (noResults) {
            item { NoClientsMessage() }
        } else {
            // Rows are created from the list with no key, so a row is identified by its position.
            items(clients) { client ->
                ClientLookupCard(client) {
                    // Only "Payment" goes to the new payment form; any other source, including
                    // "WorkOrder", "Quote" or an unexpected string, goes to lookupLocations with
                    // the source passed on. For example, "Quote" navigates to
                    // lookupLocations(clientID, "Quote").
                    when (source) {
                        "Payment" -> navController.navigate(RouteBuilder.createClientPayment(client.clientID))
                        else -> navController.navigate(RouteBuilder.lookupLocations(client.clientID, source))
                    }
                }
            }
        }

        // For example, totalPages 1 shows no controls and totalPages 2 adds them as the last item.
        if (totalPages > 1) {
            // PaginationControls gets the view model for page changes plus the current page and
            // page count as plain values.
            item { PaginationControls(viewModel, currentPage, totalPages) }
        }
    }
}

/**
 * One client row: the display name from company, first and last name, the clickable address, and a
 * Select button that runs onSelect.
 */
@Composable
private fun ClientLookupCard(client: ClientsModel, onSelect: () -> Unit) {
    StandardCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        content = {
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
                // displayClientName takes the company name together with the person's first and
                // last name to build the row title.
                Text(
                    text = PublicFunctions.displayClientName(client.companyName, client.firstName, client.lastName),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.height(4.dp))
                ClickableAddress(
                    address1 = client.address1,
                    address2 = client.address2,
                    city = client.city,
                    state = client.state,
                    zip = client.zip
                )
            }
        }
    ) {
        // The trailing lambda of StandardCard holds this button; its label comes from the shared
        // ClientLookupSlots.selectButtonLabel lambda.
        Button(
            onClick = onSelect,
            shape = RoundedCornerShape(4.dp),
            content = ClientLookupSlots.selectButtonLabel
        )
    }
}
