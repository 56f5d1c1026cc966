/*
 * Shows a signed-in client's notes as a paged, searchable list with pull-to-refresh, edit and
 * delete actions. Notes loads the user by the stored user id, takes that user's parentID as the
 * client id and passes it to ClientNotesViewModel and ClientsViewModel. Notes are requested only
 * once the view model reports pageSizeReady and the id is non-blank. While the loading flow is
 * true a spinner replaces the list; otherwise NotesContent renders SearchCard, one NoteCard per
 * note and a page footer from the view model's flows. Deletes go through a confirm dialog, reload
 * the list on success and report the result through a ToastViewModel.
 */
package com.evrevik.portal.ui.notes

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
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.ClientNotesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.ReusableSearchCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.HtmlText
import com.evrevik.portal.viewmodels.ClientNotesViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import kotlinx.coroutines.launch

@Composable
fun Notes(
    navController: NavController,
    viewModel: ClientNotesViewModel,
    clientsViewModel: ClientsViewModel,
    userViewModel: UserViewModel
) {
    /*-- Local state objects --*/
    val fullUser = userViewModel.currentUser.value // UserModel?
    // Starts blank so the reload effect below skips loadNotes until the user's parentID arrives;
    // remember keeps it across recompositions.
    var clientID by remember { mutableStateOf("") }
    // Every loadNotes and searchNotes call in this file is gated on this flag.
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val loading by viewModel.loading.collectAsState()
    // Counter that keys the notes reload effect
    val reloadNotesFlag = remember { mutableIntStateOf(0)}

    // Load the signed-in user by the stored user id
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once when Notes enters composition; with no stored id
        // nothing is requested.
        val userId = TokenManager.getUserId()
        if (userId != null) {
            userViewModel.getUser(userId)
        }
    }

    // Update clientID when user changes
    LaunchedEffect(fullUser) {
        // fullUser is read through .value, so this effect restarts whenever the user object
        // changes, and a null user skips the block; any exception is swallowed and leaves clientID
        // as already assigned.
        fullUser?.let {
            try {
                // Setting clientID restarts the reload effect only on a later recomposition, so
                // setParentID below has already given the view model the same id before loadNotes
                // runs.
                clientID = it.parentID
                viewModel.setParentID(clientID)
                clientsViewModel.getClient(clientID)
            } catch (e: Exception) {
                // Error loading user
            }
        }
    }


    // Only reload notes if clientID has been set and is not blank
    LaunchedEffect(reloadNotesFlag.intValue, pageSizeReady, clientID) {
        // The effect restarts when any of its three keys changes but loads only when both
        // conditions hold; e.g. with pageSizeReady true and clientID "" nothing happens, and once
        // clientID becomes a real id the effect reruns and loads.
        if (pageSizeReady && clientID.isNotBlank()) {
            try {
                viewModel.loadNotes()
            } catch (e: Exception) {
                // Error loading notes
            }
        }
    }

    // When loading turns true, NotesContent leaves composition after the fade, so its remembered
    // dialog state and selected note start fresh when it returns.
    Crossfade(targetState = loading) { isLoading ->
        when (isLoading) {
            true -> {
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
                            text = "Loading notes...",
                            color = Color.Gray,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
            else -> {
                // clientID is passed down so the search card's add action can build the
                // create-note route.
                NotesContent(navController, clientID, viewModel)
            }
        }
    }
}

/**
 * Renders the loaded notes with search, paging, pull-to-refresh and a delete confirmation, all
 * driven by ClientNotesViewModel flows; local state covers only the dialog and the note chosen for
 * deletion.
 */
@Composable
private fun NotesContent(
    navController: NavController,
    clientID: String,
    viewModel: ClientNotesViewModel
) {
    /*-- Toast handling --*/
    val toastViewModel = viewModel<ToastViewModel>(
        viewModelStoreOwner = LocalViewModelStoreOwner.current
            ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    )

    /*-- Note Data handling --*/
    val notes by viewModel.notes.collectAsState()
    // currentPage and totalPages drive only the footer; page numbers count from 1, as the footer's
    // enabled checks show.
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    val noResults by viewModel.noResults.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    /*-- Other State values --*/
    val showDeleteDialog = remember { mutableStateOf(false) }
    // Holds the note awaiting confirmation; the dialog shows only when this is non-null and
    // showDeleteDialog is true.
    val noteToDelete = remember { mutableStateOf<ClientNotesModel?>(null) }
    // Scope tied to this composable, used to launch toasts from the delete callbacks.
    val scope = rememberCoroutineScope()
    
    // Pull-to-refresh state
    val isLoading by viewModel.loading.collectAsState()
    // refreshing is bound to the view model's loading flow, so the indicator spins for as long as
    // a reload runs; pulls are ignored until pageSizeReady.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isLoading,
        onRefresh = {
            if (pageSizeReady) {
                viewModel.loadNotes()
            }
        }
    )

    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullRefreshState)
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize(),
            ) {

                //--|        Search Card        |--//
                item {
                    // The search card is the first list item, so it scrolls away with the notes
                    // instead of staying pinned.
                    SearchCard(viewModel, clientID, navController)
                }

                //--|       NOTES DISPLAYED     |--//
                if (noResults) {
                    // When noResults is true only this message is shown, and the notes list is not
                    // rendered even if it is non-empty.
                    item {
                        Text(
                            text = "No notes found",
                            modifier = Modifier.padding(16.dp),
                            color = Color.Gray
                        )
                    }
                } else {
                    // Each card's callbacks capture its own note: edit navigates with noteID as a
                    // string, and delete only records the note and opens the dialog.
                    items(notes) { note ->
                        NoteCard(
                            entity = note,
                            onEdit = { navController.navigate(RouteBuilder.editNote(note.noteID.toString())) },
                            onDelete = {
                                noteToDelete.value = note
                                showDeleteDialog.value = true
                            }
                        )
                    }
                }

                //--|       Page footer     |--//
                if (totalPages > 1) {
                    // Shown only with more than one page; e.g. page 3 of 3 enables Previous and
                    // disables Next, and page 1 of 3 does the opposite.
                    item {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(8.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            TextButton(
                                onClick = { viewModel.previousPage() },
                                enabled = currentPage > 1
                            ) {
                                Text("Previous")
                            }
                            Text(
                                text = "Page $currentPage of $totalPages",
                                color = Color.Gray
                            )
                            TextButton(
                                onClick = { viewModel.nextPage() },
                                enabled = currentPage < totalPages
                            ) {
                                Text("Next")
                            }
                        }
                    }
                }
            }

            // Pull refresh indicator overlay
            PullRefreshIndicator(
                refreshing = isLoading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }

        // The null check in this condition is what lets the !! on the next line read the note
        // during this composition.
        if (showDeleteDialog.value && noteToDelete.value != null) {
            val entity = noteToDelete.value!!
            // Dismiss hides the dialog but keeps noteToDelete; only a success or error result
            // clears it. On confirm the noteID is read from state again at click time.
            DeleteConfirmDialog(
                open = true,
                title = "Delete Note",
                message = "Are you sure you want to delete \"${entity.title}\"?",
                onDismiss = { showDeleteDialog.value = false },
                onConfirm = {
                    viewModel.deleteNote(
                        noteID = noteToDelete.value!!.noteID,
                        onSuccess = { message ->
                            noteToDelete.value = null
                            showDeleteDialog.value = false
                            // Refresh the list after successful delete
                            if (pageSizeReady) {
                                // Reloads the current list after a delete so the removed note and
                                // counts disappear, provided the page size is ready.
                                viewModel.loadNotes()
                            }
                            scope.launch {
                                // Both outcomes clear the selection and close the dialog before
                                // the toast is launched, so a failed delete does not leave the
                                // dialog open.
                                toastViewModel.showToast(message, ToastType.Success)
                            }
                        },
                        onError = { errorMessage ->
                            noteToDelete.value = null
                            showDeleteDialog.value = false
                            scope.launch {
                                toastViewModel.showToast(errorMessage, ToastType.Error)
                            }
                        }
                    )
                },
                confirmText = "Yes",
                cancelText = "No"
            )
        }
    }
    //-- Display toast if triggered  --//
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastId -> toastViewModel.dismissToast(toastId) }
    )
}

/**
 * Binds ReusableSearchCard to the view model: field and value changes write straight into its
 * state, search and clear trigger searchNotes or loadNotes when the page size is ready, and add
 * navigates to note creation for this client.
 */
@Composable
internal fun SearchCard(viewModel: ClientNotesViewModel, clientID: String, navController: NavController) {
    val totalCount by viewModel.totalCount.collectAsState()
    // Read through .value so the card recomposes as the user types or switches field.
    val searchField = viewModel.searchField.value
    val searchValue = viewModel.searchValue.value
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    // Pairs of label and value, identical here, offering Title and Body as search fields.
    val fields = listOf("Title" to "Title", "Body" to "Body")

    // Built from totalCount so the header reflects the count reported by the last load or search.
    val countLabel = PublicFunctions.pluralizeLabel(totalCount, "Note")
    val handleFieldChange: (String) -> Unit = { viewModel.searchField.value = it}
    val handleSearchChange: (String) -> Unit = { viewModel.searchValue.value = it}
    val handleSearch = { if (pageSizeReady) viewModel.searchNotes() }
    // Clearing resets only the search text, not the chosen field, then reloads the unfiltered
    // list.
    val handleClear = {
        viewModel.searchValue.value = ""
        if (pageSizeReady) {
            viewModel.loadNotes()
        }
    }
    val handleNavigate = { navController.navigate(RouteBuilder.createNote(clientID)) }

    ReusableSearchCard(
        count = countLabel,                  //-- Result count
        searchFields = fields,         //-- List of search fields
        selectedField = searchField,   //-- Current search field
        onFieldChange = handleFieldChange,
        searchValue = searchValue,     //-- Current search value
        onSearchChange = handleSearchChange,
        canAdd = true,                 //-- Add button is always visible for this card
        onSearch = handleSearch,
        onClear = handleClear,
        onNavigate = handleNavigate
    )
}

/**
 * Draws one note: a single-line ellipsized title, an author and date line, the body rendered as
 * HTML when present, and right-aligned 32dp edit and delete buttons wired to the caller's
 * callbacks.
 */
@Composable
internal fun NoteCard(
    entity: ClientNotesModel,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    StandardCard(
        modifier = Modifier.padding(8.dp),
        titleContent = {
            Text(
                text = entity.title,
                color = Color.Gray,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        },
        middleContent = {
            val annotated = buildAnnotatedString {
                // Produces a line such as "by " + author + " @ " + the formatted dateAdded.
                append("by ")
                append(entity.author)
                append(" @ ")
                append(PublicFunctions.formatDate(entity.dateAdded))
            }
            Text(
                text = annotated,
                modifier = Modifier.padding(top = 4.dp),
                style = MaterialTheme.typography.bodySmall.copy(color = Color.Gray)
            )
            Spacer(modifier = Modifier.height(8.dp))
            if (entity.body.isNotBlank()) {
                // Blank bodies are skipped so no empty HTML block adds height under the author
                // line.
                HtmlText(html = entity.body)
            }
        },
        bottomContent = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(
                    onClick = onEdit,
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        Icons.Default.Edit,
                        contentDescription = "Edit",
                        tint = Color.Gray
                    )
                }
                // Small gap so the two 32dp icon buttons do not touch.
                Spacer(modifier = Modifier.width(4.dp))
                IconButton(
                    onClick = onDelete,
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        Icons.Default.Delete,
                        contentDescription = "Delete",
                        tint = Color.Gray
                    )
                }
            }
        }
    )
}
