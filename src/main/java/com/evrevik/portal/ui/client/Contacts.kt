/*
 * Shows one client's contacts as a paged, searchable list with pull-to-refresh, an edit action on
 * each contact and a delete action for admins only. ClientContacts waits until the contacts view
 * model reports pageSizeReady, then asks for the access level, sets the parent ID, loads the
 * client and loads contacts. While loading it shows a spinner, and otherwise it shows
 * ContactsContent. ContactsContent collects the view model's flows for contacts and paging, sends
 * header menu choices to other client routes and keeps the delete dialog state. Refresh, search,
 * clear and the reload after a delete each run only while pageSizeReady is true.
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
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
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
import com.evrevik.portal.models.ContactsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.BasicSearchCard
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.DeleteIcon
import com.evrevik.portal.ui.components.EditIcon
import com.evrevik.portal.ui.components.EmailRow
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PhoneRow
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.shared.getClientViewOptions
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ContactsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import kotlinx.coroutines.launch

/**
 * Entry composable for the contacts route; the caller supplies the view models, so their state
 * outlives this composable, while accessLevel and clientType are held in remembered local state.
 */
@Composable
fun ClientContacts(
    navController: NavController,
    clientID: String,
    viewModel: ContactsViewModel,
    clientsViewModel: ClientsViewModel,
    userViewModel: UserViewModel
) {
    val client by clientsViewModel.client.collectAsState()
    // Both start as empty strings, so the header menu is first built from empty values and is
    // rebuilt once the access level and client type arrive.
    var accessLevel by remember { mutableStateOf("") }
    var clientType by remember { mutableStateOf("") }

    // This flag comes from pageSizeReady; loading is held back until it is true, because the
    // loading calls below depend on it.
    val clientLoaded by viewModel.pageSizeReady.collectAsState()
    val loading by viewModel.loading.collectAsState()

    // Load client and required data after pageSize is set
    var hasClientBeenLoaded by remember {mutableStateOf(false)}
    // Keyed on both values, so the loading block runs again whenever clientID changes or
    // pageSizeReady turns true again; while the flag is false the effect does nothing.
    LaunchedEffect(clientID,clientLoaded) {
        if (clientLoaded) {


            try {
                // Load client data
                userViewModel.getAccessLevel { level ->
                    accessLevel = level
                }

                // The parent ID is set before loadContacts is called, and SearchCard later reads
                // viewModel.parentID to build the create route.
                viewModel.setParentID(clientID)

                clientsViewModel.getClient(clientID)

                // Then load other data
                viewModel.loadContacts()

            } catch (e: Exception) {
                // Errors are ignored
            }
        }
    }

    // Set clientType when client data is loaded
    LaunchedEffect(client) {
        // The flag limits this to the first non-null client, so clientType is taken once for each
        // remembered instance and later client emissions do not change it.
        if (!hasClientBeenLoaded && client != null) {
            hasClientBeenLoaded = true
            clientType = client!!.type
        }

    }

    // Use Crossfade for smooth transition between loading and content states
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            // Loading state
            Box(
                modifier = Modifier
                    .fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Spinner and label stacked and centred in the full-size box while loading is
                // true.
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
                        text = "Loading contacts...",
                        fontSize = 16.sp,
                        color = Color.Gray,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // Content state
            ContactsContent(
                navController = navController,
                clientID = clientID,
                clientType = clientType,
                viewModel = viewModel,
                accessLevel = accessLevel
            )
        }
    }
}

/**
 * Holds the list, header menu, pull-to-refresh and delete dialog. viewModel() gives the
 * ToastViewModel of the nearest ViewModelStoreOwner, so other composables under that owner see the
 * same toast list.
 */
@Composable
private fun ContactsContent(
    navController: NavController,
    clientID: String,
    clientType: String,
    viewModel: ContactsViewModel,
    accessLevel: String
){
    // Toast ViewModel
    val toastViewModel: ToastViewModel = viewModel()
    // State from ViewModel
    val contacts by viewModel.contacts.collectAsState()

    // Paging state: the pagination footer is drawn only when totalPages is above 1.
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    // When true, the empty-state item replaces every contact card, whatever contacts holds.
    val noResults by viewModel.noResults.collectAsState()

    // Pair that drives the delete dialog: it shows only when both are set, and both are cleared
    // after the delete succeeds or fails.
    var showDeleteDialog by remember { mutableStateOf(false) }
    var contactToDelete by remember { mutableStateOf<ContactsModel?>(null) }
    // Starts as "Contacts" so the menu names the current screen; choosing "Contacts" navigates to
    // this same route again.
    var selectedOption by remember { mutableStateOf<String>("Contacts") }

    val scope = rememberCoroutineScope()

    val loading by viewModel.loading.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // The loading flow drives the indicator; a pull made before pageSizeReady starts no load, so
    // refreshing stays false.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = loading,
        onRefresh = {
            if(pageSizeReady) {
                viewModel.loadContacts()
            }
        }
    )

    // Main column with full-screen pull refresh
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Options depend on the access level and client type. Each label is matched against fixed
        // strings: "Tasks" opens the clientView route, and a label with no branch only updates
        // selectedOption.
        HeaderDropdown(
            selectedOption = selectedOption,
            options = getClientViewOptions(accessLevel, clientType),
            optionToString = { it },
            onOptionSelected = { selected ->
                selectedOption = selected

                when(selected) {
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
        // The pullRefresh modifier sits on the box around the list, so a pull anywhere in the list
        // area triggers onRefresh, and the indicator, added after the list, draws above it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopStart
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize()
            ) {
                // ---- Content header ----
                item {
                    // The search card is the first lazy item, so it scrolls away with the contacts
                    // and is not pinned.
                    SearchCard(viewModel, navController)
                }

                // ---- Empty state ----
                if (noResults) {
                    item { ContactsEmptyState() }
                } else {
                    // Edit navigates with the contact ID as a string; delete only records the
                    // contact and opens the dialog, and nothing is removed until the user
                    // confirms.
                    items(contacts) { contact ->
                        ContactCard(
                            contact = contact,
                            onEdit = { navController.navigate(RouteBuilder.editClientContact(contact.contactID.toString())) },
                            onDelete = {
                                contactToDelete = contact
                                showDeleteDialog = true
                            },
                            accessLevel = accessLevel
                        )
                    }
                }

                // ---- Footer / Pagination ----
                if (totalPages > 1) {
                    // For example, with totalPages of 1 no footer item is added; with 3 the footer
                    // gets the current page and the total.
                    item { ContactsFooter(viewModel, currentPage, totalPages) }
                }
            }

            // Shares the same state and loading flag as the pullRefresh modifier, so it shows
            // during any load, not only loads started by a pull.
            PullRefreshIndicator(
                refreshing = loading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }

        // Both conditions are needed: showDeleteDialog alone cannot draw a dialog without a
        // contact to name.
        if (showDeleteDialog && contactToDelete != null) {
            // Copied to a local so the confirm callbacks still use this contact after
            // contactToDelete is set to null.
            val contact = contactToDelete!!

            // show is always true because the enclosing if decides visibility. On success the list
            // reloads, but only while pageSizeReady is true; on error only the toast appears and
            // the list is left as it is.
            DeleteConfirmDialog(
                show = true,
                title = "Delete Contact",
                message = "Are you sure you want to delete \"${
                    PublicFunctions.displayFullName(
                        contact.firstName,
                        contact.lastName
                    )
                }\"?",
                onDismiss = { showDeleteDialog = false },
                onConfirm = {
                    viewModel.deleteContact(
                        contactID = contact.contactID,
                        onSuccess = { message ->
                            contactToDelete = null
                            showDeleteDialog = false
                            if(pageSizeReady) {
                                viewModel.loadContacts()
                            }
                            scope.launch { toastViewModel.showToast(message) }
                        },
                        onError = { errorMessage ->
                            contactToDelete = null
                            showDeleteDialog = false
                            scope.launch { toastViewModel.showToast(errorMessage) }
                        }
                    )
                },
                confirmText = "Yes",
                cancelText = "No"
            )
        }

    }

    // Called after the main column; it renders the shared toast list and removes a toast by its ID
    // when dismissed.
    ToastHost(toasts = toastViewModel.toasts, onDismiss = { id -> toastViewModel.dismissToast(id) })
}

/**
 * Search header: it shows the pluralised total count and sends search, clear and create actions to
 * the view model or the navigator.
 */
@Composable
private fun SearchCard(viewModel: ContactsViewModel, navController: NavController) {
    val totalCount by viewModel.totalCount.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // Clear empties the search text before reloading, so the reload asks for the unfiltered list;
    // search and clear do nothing while pageSizeReady is false. The create route is built as a
    // literal string with the parent ID, not through RouteBuilder.
    BasicSearchCard(
        totalItems = PublicFunctions.pluralizeLabel(totalCount, "Contact"),
        searchValue = viewModel.searchValue.value,
        onSearchValueChange = { viewModel.searchValue.value = it },
        showCreateButton = true,
        onSearch = { if(pageSizeReady) {viewModel.searchContacts()} },
        onClear = {
            viewModel.searchValue.value = ""
            if(pageSizeReady) {viewModel.loadContacts()}
                  },
        onCreateClick = { navController.navigate("createContact/${viewModel.parentID}") }
    )
}

/**
 * Draws one contact. The caller passes the edit and delete actions, so the card itself holds no
 * state.
 */
@Composable
fun ContactCard(
    contact: ContactsModel,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    accessLevel: String
) {
    StandardCard(
        modifier = Modifier.padding(8.dp),
        header = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Joins first and last name with a space and cuts to one line with an ellipsis;
                // the delete dialog formats the name with displayFullName instead.
                Text(
                    text = "${contact.firstName} ${contact.lastName}",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                Text(
                    text = contact.title,
                    fontSize = 14.sp,
                    color = Color.Gray,
                    fontWeight = FontWeight.Medium
                )
            }
        },
        body = {
            Column(
                horizontalAlignment = Alignment.Start
            ) {
                // Each section heading and its rows appear only when that list has entries, so a
                // contact with no phones and no emails shows an empty body.
                if (contact.phones.isNotEmpty()) {
                    Text(
                        text = "Phones",
                        modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
                        fontWeight = FontWeight.Medium
                    )
                    contact.phones.forEach { PhoneRow(it) }
                }
                if (contact.emails.isNotEmpty()) {
                    Text(
                        text = "Emails",
                        modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
                        fontWeight = FontWeight.Medium
                    )
                    // Each email row gets the address and the name of that email entry.
                    contact.emails.forEach { EmailRow(it.address, it.name) }
                }
            }
        },
        footer = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Edit is shown at every access level.
                IconButton(
                    onClick = onEdit,
                    modifier = Modifier.size(32.dp)
                ) { EditIcon() }

                // An exact, case-sensitive match on "Admin"; any other value, including the empty
                // string used before the level loads, hides the delete button.
                if (accessLevel == "Admin") {
                    Spacer(Modifier.width(4.dp))
                    IconButton(
                        onClick = onDelete,
                        modifier = Modifier.size(32.dp)
                    ) {
                        DeleteIcon()
                    }
                }
            }
        }
    )
}
