/*
 * Shows one client's contacts as a searchable, paged list of cards with pull-to-refresh, edit
 * navigation and a delete confirmation. Contacts asks for the user whose id TokenManager holds,
 * takes that user's parentID as the client id, and passes it to ContactsViewModel and
 * ClientsViewModel. Contacts load only once page size is ready and the id is non-blank. While the
 * view model reports loading, a spinner replaces ContactsContent. After a successful delete,
 * ContactsContent increments the shared refreshTrigger, which restarts the load effect in
 * Contacts.
 */
package com.evrevik.portal.ui.contacts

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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.ContactsModel
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.ui.components.BasicSearchCard
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.DeleteIcon
import com.evrevik.portal.ui.components.EditIcon
import com.evrevik.portal.ui.components.NoResultsMessage
import com.evrevik.portal.ui.components.EmailRow
import com.evrevik.portal.ui.components.PhoneRow
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ContactsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import kotlinx.coroutines.launch

/**
 * Holds the client id and the refresh counter at this level, so the effects here and
 * ContactsContent below work from the same values.
 */
@Composable
fun Contacts(navController: NavController,
             viewModel: ContactsViewModel,
             clientsViewModel: ClientsViewModel,
             userViewModel: UserViewModel,) {

    // Used as the key of the second effect, so a change to this value restarts it.
    val currentUser = userViewModel.currentUser.value
    // Stays blank until a user arrives, and the load effect checks isNotBlank, so no contacts
    // request is made before the client id is known.
    val parentId = remember { mutableStateOf("") }
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val isLoading by viewModel.loading.collectAsState()

    // Passed down to ContactsContent; each increment gives the load effect a new key and forces a
    // reload, for example 0 becomes 1 after a delete.
    val refreshTrigger = remember { mutableIntStateOf(0) }

    // Runs once per entry into composition. If TokenManager.getUserId() is null, no user is requested
    // and currentUser never triggers a load.
    LaunchedEffect(Unit) {
        TokenManager.getUserId()?.let { userViewModel.getUser(it) }
    }

    // A null user does nothing. An exception from any of the three steps is caught and ignored,
    // and the steps after it are skipped.
    LaunchedEffect(currentUser) {
        currentUser?.let {
            try {
                // Writing parentId changes a key of the load effect, so contacts are loaded by
                // that restart rather than by a direct call here. setParentID runs in the same
                // block before recomposition, so the view model already has the id when the load
                // runs.
                parentId.value = it.parentID
                viewModel.setParentID(parentId.value)
                clientsViewModel.getClient(parentId.value)
            } catch (ex: Exception) { }
        }
    }

    // Restarts on any key change but loads only when both conditions hold. For example, if the
    // user arrives while pageSizeReady is false, nothing loads; when it turns true, the key change
    // reruns the effect and it loads.
    LaunchedEffect(refreshTrigger.intValue, pageSizeReady, parentId.value) {
        if (pageSizeReady && parentId.value.isNotBlank()) {
            try {
                // Failures are caught and dropped here, so a thrown error leaves the current list
                // on screen.
                viewModel.loadContacts()
            } catch (ex: Exception) {
            }
        }
    }

    // Crossfade between loading and content
    Crossfade(
        targetState = isLoading
    ) { loading ->
        if (loading) {
            // While loading, Crossfade swaps ContactsContent out of composition. Its remembered
            // state, such as the delete dialog flags, starts fresh when the content returns. The
            // ToastViewModel is a ViewModel and is not remembered state.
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
                        text = "Loading contacts...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // clientId is the local parentId, so it is blank until the user's parentID has been
            // read.
            ContactsContent(
                navController = navController,
                viewModel = viewModel,
                clientId = parentId.value,
                refreshTrigger = refreshTrigger
            )
        }
    }
}

/**
 * Renders the list, search header, pagination, delete dialog and toasts for one client, and
 * reports completed deletes back through refreshTrigger.
 */
@Composable
private fun ContactsContent(
    navController: NavController,
    viewModel: ContactsViewModel,
    clientId: String,
    refreshTrigger: MutableState<Int>
) {
    // viewModel() returns the ToastViewModel held by the nearest ViewModelStoreOwner, the one
    // whose toasts the ToastHost below shows.
    val toastViewModel: ToastViewModel = viewModel()

    // All four come from the view model's flows, so paging and search results appear here without
    // local copies.
    val contacts by viewModel.contacts.collectAsState()
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    val noResults by viewModel.noResults.collectAsState()

    // The dialog appears only when showDeleteDialog is true and selectedContact is non-null; both
    // are reset together on success and on error.
    val showDeleteDialog = remember { mutableStateOf(false) }
    val selectedContact = remember { mutableStateOf<ContactsModel?>(null) }

    // Scope owned by this composable, used to launch the toast calls from the non-composable
    // delete callbacks.
    val coroutineScope = rememberCoroutineScope()

    val isLoading by viewModel.loading.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // The indicator follows the view model's loading flag. A pull calls loadContacts directly, not
    // through refreshTrigger, and only when page size is ready.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isLoading,
        onRefresh = {
            if (pageSizeReady) viewModel.loadContacts()
        }
    )

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopStart
        ) {
            // Row order is the search card, then either the no-results message or the contact
            // cards, then pagination.
            LazyColumn(modifier = Modifier.fillMaxSize()) {

                // Search bar row
                item {
                    SearchCard(
                        viewModel = viewModel,
                        navController = navController,
                        clientId = clientId
                    )
                }

                // No results message row
                if (noResults) {
                    // When noResults is true, no contact cards are drawn, even if the contacts
                    // list is not empty.
                    item { NoResultsMessage() }
                } else {
                    // Table body rows
                    items(contacts) { contact ->
                        ContactCard(
                            contact = contact,
                            onEdit = { navController.navigate("editContact/${contact.contactID}") },
                            onDelete = {
                                selectedContact.value = contact
                                showDeleteDialog.value = true
                            }
                        )
                    }
                }

                // Pagination row
                if (totalPages > 1) {
                    // Shown only with two or more pages; the chosen page number goes straight to
                    // viewModel.setPage.
                    item { PaginationBar(currentPage, totalPages, { page -> viewModel.setPage(page) }) }
                }
            }

            // Pull-to-refresh indicator
            PullRefreshIndicator(
                refreshing = isLoading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }

        // Delete dialog
        val contactToDelete = selectedContact.value
        // Reading selectedContact into a local lets the null check smart-cast it for the message
        // text.
        if (showDeleteDialog.value && contactToDelete != null) {
            // showDialog is always true because the enclosing if already decides visibility. On
            // confirm, the id is read from selectedContact at that moment. Success clears the
            // selection, closes the dialog, increments refreshTrigger and shows the returned
            // message. An error clears the same state without reloading.
            DeleteConfirmDialog(
                showDialog = true,
                title = "Delete Contact",
                message = "Are you sure you want to delete \"${PublicFunctions.displayFullName(contactToDelete.firstName, contactToDelete.lastName)}\"?",
                onCancel = { showDeleteDialog.value = false },
                confirmText = "Yes",
                cancelText = "No",
                onConfirm = {
                    viewModel.deleteContact(
                        contactID = selectedContact.value!!.contactID,
                        onSuccess = { message ->
                            selectedContact.value = null
                            showDeleteDialog.value = false
                            refreshTrigger.value++ // reload contacts
                            coroutineScope.launch { ShowSuccessToast(toastViewModel, message)() }
                        },
                        onError = { error ->
                            // Close the dialog on error as well
                            selectedContact.value = null
                            showDeleteDialog.value = false
                            coroutineScope.launch { ShowErrorToast(toastViewModel, error)() }
                        }
                    )
                }
            )
        }
    }

    // Second toast host outside the column
    ToastHost(toasts = toastViewModel.toasts, onDismiss = { toastViewModel.dismissToast(it) })
}

// Table header component
@Composable
internal fun SearchCard(viewModel: ContactsViewModel, navController: NavController, clientId: String) {
    // totalCount counts all matching contacts, not only the current page, so the title reflects
    // the whole result set.
    val totalCount by viewModel.totalCount.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    // pluralizeLabel builds the header text from the count and the singular word.
    val title = PublicFunctions.pluralizeLabel(totalCount, "Contact")

    // The query lives in the view model's searchValue, so it survives recomposition. Search and
    // clear act only when page size is ready. Clear empties the query before reloading, so the
    // reload starts from an empty query. Add navigates with the client id given by the caller.
    BasicSearchCard(
        title = title,
        searchQuery = viewModel.searchValue.value,
        onSearchQueryChange = { viewModel.searchValue.value = it },
        showAddButton = true,
        onSearchClick = { if (pageSizeReady) viewModel.searchContacts() },
        onClearClick = {
            viewModel.searchValue.value = ""
            if (pageSizeReady) viewModel.loadContacts()
         },
        onAddClick = { navController.navigate("createContact/$clientId") }
    )
}

/**
 * Stateless card for one contact; edit and delete behaviour comes entirely from the two callbacks.
 */
@Composable
fun ContactCard(
    contact: ContactsModel,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    // The header puts the name on the left and the title on the right, the body lists phones and
    // emails, and the footer holds the two action buttons.
    StandardCard(
        modifier = Modifier.padding(8.dp),
        headerContent = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Name on the left
                Text(
                    text = "${contact.firstName} ${contact.lastName}",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // Title on the right
                Text(
                    text = contact.title,
                    fontSize = 14.sp,
                    color = Color.Gray,
                    fontWeight = FontWeight.Medium,
                )
            }
        },
        bodyContent = {
            Column(horizontalAlignment = Alignment.Start) {

                // Phones
                if (contact.phones.isNotEmpty()) {
                    // The heading appears only when the contact has at least one phone, so a
                    // contact with no phones shows no phone section.
                    Text(
                        text = "Phones",
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.padding(top = 8.dp, bottom = 4.dp)
                    )
                    // One PhoneRow per phone, in list order.
                    contact.phones.forEach { phone ->
                        PhoneRow(phone)
                    }
                }

                // Emails
                if (contact.emails.isNotEmpty()) {
                    // The emails heading has more top padding than the phones heading, to separate
                    // the two sections.
                    Text(
                        text = "Emails",
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.padding(top = 12.dp, bottom = 4.dp)
                    )
                    // Each row gets the address and the name stored with that email.
                    contact.emails.forEach { email ->
                        EmailRow(email.address, email.name)
                    }
                }
            }
        },
        footerContent = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Edit and delete buttons are both 32 dp with a 4 dp gap, aligned to the end of
                // the row.
                IconButton(onClick = onEdit, modifier = Modifier.size(32.dp)) {
                    EditIcon()
                }
                Spacer(modifier = Modifier.width(4.dp))
                // onDelete only opens the confirmation in ContactsContent; nothing is deleted
                // until the dialog is confirmed.
                IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
                    DeleteIcon()
                }
            }
        }
    )
}
