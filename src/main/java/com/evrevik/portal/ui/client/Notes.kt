/*
 * Shows one client's notes as a searchable, paged list with pull-to-refresh, plus a header
 * dropdown that jumps to the client's other views. ClientNotes waits until the notes view model
 * reports pageSizeReady, then asks for the access level, sets the parent ID, fetches the client
 * and loads the notes. While the view model's loading flag is true it shows a spinner; otherwise
 * NotesContent reads the same view model's flows to draw the search card, note cards and
 * pagination. A delete goes through a confirmation dialog, reloads the list on success and shows a
 * toast either way. Every load or search call here first checks pageSizeReady.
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.ClientNotesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.DeleteIcon
import com.evrevik.portal.ui.components.EditIcon
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.NoResultsMessage
import com.evrevik.portal.ui.components.ReusableSearchCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.shared.getClientViewOptions
import com.evrevik.portal.utils.HtmlText
import com.evrevik.portal.viewmodels.ClientNotesViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import kotlinx.coroutines.launch

/**
 * Entry screen for a client's notes; it only starts loading data once the notes view model's page
 * size is ready, and it hands the access level and client type down to NotesContent as plain
 * strings.
 */
@Composable
fun ClientNotes(
    navController: NavController,
    clientID: String,
    viewModel: ClientNotesViewModel,
    clientsViewModel: ClientsViewModel,
    userViewModel: UserViewModel
) {
    val client by clientsViewModel.client.collectAsState()
    // Starts empty, so the view options and add-button check see an empty type until the client
    // flow delivers a value.
    var clientType by remember { mutableStateOf("") }
    // Filled asynchronously by the getAccessLevel callback; until then it is empty, which hides
    // the Admin-only delete buttons.
    var accessLevel by remember { mutableStateOf("") }
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val loading by viewModel.loading.collectAsState()

    // Latch so clientType is taken only from the first non-null client; later emissions of the
    // client flow leave clientType unchanged.
    var hasClientBeenLoaded by remember { mutableStateOf(false) }

    // Keyed on clientID and pageSizeReady, so the block reruns when either changes; while
    // pageSizeReady is false nothing is fetched, and it runs once it flips to true.
    LaunchedEffect(clientID, pageSizeReady) {
        if (pageSizeReady) {
            try {
                userViewModel.getAccessLevel { result -> accessLevel = result }
                // The parent ID is set before loadNotes so that the client ID is already in place
                // when the load starts.
                viewModel.setParentID(clientID)
                clientsViewModel.getClient(clientID)
                viewModel.loadNotes()
            } catch (e: Exception) {

            }
        }
    }

    // Reruns on each new client value, but the latch limits the assignment to the first non-null
    // one.
    LaunchedEffect(client) {
        if (!hasClientBeenLoaded && client != null) {
            hasClientBeenLoaded = true
            clientType = client!!.type
        }
    }

    // Whenever loading is true, NotesContent leaves composition, so its remembered state (selected
    // option, pending delete, dialog flag) starts fresh once loading ends.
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
                        text = "Loading client notes...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // Only rendered when loading is false; the access level and client type are passed as
            // current values, not as flows.
            NotesContent(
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
 * Draws the notes list with its dropdown, search card, cards, pagination, delete dialog and
 * toasts, all driven by the ClientNotesViewModel flows collected below.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun NotesContent(
    navController: NavController,
    clientID: String,
    clientType: String,
    viewModel: ClientNotesViewModel,
    accessLevel: String
) {
    /* State management */
    val toastViewModel: ToastViewModel = viewModel()
    // Each collected flow recomposes this function when it changes, so the list, page numbers and
    // empty state follow the view model directly.
    val notes by viewModel.notes.collectAsState()
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    val noResults by viewModel.noResults.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // Dialog states
    var showDeleteDialog by remember { mutableStateOf(false) }
    // Holds the note awaiting confirmation; both delete callbacks reset it to null together with
    // the dialog flag.
    var noteToDelete by remember { mutableStateOf<ClientNotesModel?>(null) }

    // View states
    var selectedOption by remember { mutableStateOf("Notes") }

    // Used to launch the suspending toast helpers from the non-suspending delete callbacks.
    val scope = rememberCoroutineScope()

    // Pull-to-refresh state
    val loading by viewModel.loading.collectAsState()
    // The indicator's refreshing state mirrors the view model's loading flag; a pull before
    // pageSizeReady is true does nothing.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = loading,
        onRefresh = {
            if (pageSizeReady) {
                viewModel.loadNotes()
            }
        }
    )

    // Picking a dropdown option stores it and navigates to the matching client route; "Notes"
    // navigates to this same screen's route, and a name not in the when list only changes the
    // selection.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Navigation dropdown
        HeaderDropdown(
            options = getClientViewOptions(accessLevel, clientType),
            selectedOption = selectedOption,
            getDisplayText = { it },
            onOptionSelected = { option ->
                selectedOption = option
                when (option) {
                    "Tasks" -> navController.navigate(RouteBuilder.clientView(clientID))
                    "Edit" -> navController.navigate(RouteBuilder.clientEdit(clientID))
                    "Users" -> navController.navigate(RouteBuilder.clientUsers(clientID))
                    "Notes" -> navController.navigate(RouteBuilder.clientNotes(clientID))
                    "Attachments" -> navController.navigate(RouteBuilder.clientAttachments(clientID))
                    "Payments" -> navController.navigate(RouteBuilder.clientPayments(clientID))
                    "Contacts" -> navController.navigate(RouteBuilder.clientContacts(clientID))
                    "Locations" -> navController.navigate(RouteBuilder.clientLocations(clientID))
                    "Quotes" -> navController.navigate(RouteBuilder.clientQuotes(clientID))
                    "Work Orders" -> navController.navigate(RouteBuilder.clientWorkOrders(clientID))
                    "Phone Numbers" -> navController.navigate(RouteBuilder.clientPhones(clientID))
                }
            },
            modifier = Modifier.fillMaxWidth()
        )

        // The pullRefresh modifier sits on the Box around the list so the pull gesture works over
        // the whole list area.
        Box(modifier = Modifier
            .fillMaxSize()
            .pullRefresh(pullRefreshState), contentAlignment = Alignment.TopStart) {
            LazyColumn(
                modifier = Modifier.fillMaxSize()
            ) {
                // The search card is the first lazy item, so it scrolls away with the notes rather
                // than staying fixed.
                item {
                    SearchCard(viewModel, clientID, accessLevel, navController)
                }

                // When noResults is true, only the message is shown and the notes list is skipped,
                // whatever it holds.
                if (noResults) {
                    item {
                        NoResultsMessage()
                    }
                } else {
                    // Edit navigates with the note's ID as a string; delete only records the note
                    // and opens the dialog, and the actual delete waits for confirmation.
                    items(notes) { note ->
                        NoteCard(
                            note = note,
                            onEdit = { navController.navigate(RouteBuilder.editClientNote(note.noteID.toString())) },
                            onDelete = {
                                noteToDelete = note
                                showDeleteDialog = true
                            },
                            accessLevel = accessLevel
                        )
                    }
                }

                // Pagination appears only when there is more than one page; with totalPages of 1
                // or 0 no controls are drawn.
                if (totalPages > 1) {
                    item {
                        NotesPagination(
                            viewModel = viewModel,
                            currentPage = currentPage,
                            totalPages = totalPages
                        )
                    }
                }
            }
            // Declared after the list so it draws on top of it, centred at the top of the Box.
            PullRefreshIndicator(loading, pullRefreshState, Modifier.align(Alignment.TopCenter))
        }

        // Dialogs
        if (showDeleteDialog && noteToDelete != null) {
            // Captured only to build the dialog message; onConfirm reads noteToDelete again when
            // the user taps, which is still the same note while the dialog is open.
            val note = noteToDelete!!
            // showDialog is passed as true because the enclosing if already decides whether the
            // dialog exists.
            DeleteConfirmDialog(
                showDialog = true,
                title = "Delete Note",
                message = "Are you sure you want to delete \"${note.title}\"?",
                onDismiss = { showDeleteDialog = false },
                onConfirm = {
                    viewModel.deleteNote(
                        noteID = noteToDelete!!.noteID,
                        onSuccess = { message ->
                            noteToDelete = null
                            showDeleteDialog = false
                            if (pageSizeReady) {
                                // On success the list is reloaded, if the page size is ready, so
                                // the deleted note disappears and counts update.
                                viewModel.loadNotes()
                            }

                            scope.launch {
                                // The message passed to the toast comes from the view model's
                                // success callback.
                                showSuccessToast(toastViewModel, message)
                            }
                        },
                        onError = { errorMsg ->
                            noteToDelete = null
                            showDeleteDialog = false
                            scope.launch {
                                // On failure the dialog closes without a reload, and the error
                                // text from the view model is shown as a toast.
                                showErrorToast(toastViewModel, errorMsg)
                            }
                        }
                    )
                },
                confirmButtonText = "Yes",
                dismissButtonText = "No"
            )
        }
    }

    // Draws toasts from this screen's ToastViewModel instance; a dismissed toast is removed by its
    // ID.
    ToastHost(toasts = toastViewModel.toasts, onDismiss = { id -> toastViewModel.dismissToast(id) })
}

/**
 * The caller passes accessLevel as parentType, so the add button is hidden only when the access
 * level equals "Client".
 */
@Composable
private fun SearchCard(
    viewModel: ClientNotesViewModel,
    clientID: String,
    parentType: String,
    navController: NavController
) {
    // Subtitle is the total note count run through pluralizeLabel with "Note".
    val totalCount by viewModel.totalCount.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    // Search field and text are read from and written straight to the view model's state values;
    // searching is gated on pageSizeReady.
    ReusableSearchCard(
        subtitle = PublicFunctions.pluralizeLabel(totalCount, "Note"),
        searchFieldOptions = listOf(
            "Title" to "Title",
            "Body" to "Body"
        ),
        selectedSearchField = viewModel.searchField.value,
        onSearchFieldSelected = { viewModel.searchField.value = it },
        searchValue = viewModel.searchValue.value,
        onSearchValueChange = { viewModel.searchValue.value = it },
        showAddButton = parentType != "Client",
        onSearch = { if (pageSizeReady) viewModel.searchNotes() },
        onReset = {
            viewModel.searchValue.value = ""
            if (pageSizeReady){
                // Reset clears only the search text, not the chosen field, then reloads the
                // unfiltered notes when the page size is ready.
                viewModel.loadNotes()
            }
        },
        onAdd = { navController.navigate(RouteBuilder.createClientNote(clientID)) }
    )
}

/**
 * One note card: the edit button is always shown, while the delete button appears only when
 * accessLevel is exactly "Admin".
 */
@Composable
private fun NoteCard(
    note: ClientNotesModel,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    accessLevel: String
) {
    StandardCard(
        modifier = Modifier.padding(8.dp),
        footerContent = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Edit button
                IconButton(
                    onClick = onEdit,
                    modifier = Modifier.size(32.dp)
                ) {
                    EditIcon()
                }

                // Delete button (admins only)
                if (accessLevel == "Admin") {
                    // Spacer is inside the Admin check so a lone edit button has no trailing gap.
                    Spacer(modifier = Modifier.width(4.dp))
                    IconButton(
                        onClick = onDelete,
                        modifier = Modifier.size(32.dp)
                    ) {
                        DeleteIcon()
                    }
                }
            }
        },
        primaryContent = {
            Text(
                text = note.title,
                color = Color.Gray,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        },
        secondaryContent = {
            val annotatedString = buildAnnotatedString {
                // Gives a two-line caption, e.g. "by <author> @ <formatted date>" then "Security
                // Level: <security>" on the next line.
                append("by ${note.author} @ ")
                append(PublicFunctions.formatDate(note.dateAdded))
                append("\nSecurity Level: ${note.security}")
            }
            Text(
                text = annotatedString,
                style = MaterialTheme.typography.bodySmall.copy(color = Color.Gray),
                modifier = Modifier.padding(top = 4.dp)
            )


            Spacer(modifier = Modifier.height(8.dp))
            if (note.body.isNotBlank()) {
                // The body is rendered as HTML and only when it has non-whitespace content, so
                // blank bodies leave just the spacer.
                HtmlText(note.body)
            }
        }
    )
}
