/*
 * Shows one quote's notes as a searchable list with pull-to-refresh, a header menu that links to
 * the quote's other screens, and a delete action for admins. QuoteNotes waits until the view model
 * reports pageSizeReady. It then fetches the user's access level, points the view model at this
 * quote, loads the notes and reads the quote's status. It switches between a spinner and
 * NotesContent based on the view model's loading flow. NotesContent reads paging, results and
 * no-results state from the view model, and it keeps the note chosen for deletion in local state
 * until the confirm dialog closes. SearchCard writes the search field and text straight into the
 * view model, and NoteCard draws a single note. Every call to loadNotes or searchNotes first
 * checks pageSizeReady.
 */
package com.evrevik.portal.ui.quotes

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
import com.evrevik.portal.models.NotesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.QuoteService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.ReusableSearchCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.shared.getQuoteViewOptions
import com.evrevik.portal.utils.HtmlText
import com.evrevik.portal.viewmodels.QuoteNotesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

@Composable
fun QuoteNotes(navController: NavController, quoteID: Int, viewModel: QuoteNotesViewModel, userViewModel: UserViewModel) {
    // Wrapped in remember so the Retrofit service is created once per composition, not on every
    // recomposition.
    val service = remember { RetrofitClient.createService(QuoteService::class.java) }
    val toastViewModel = viewModel<ToastViewModel>()
    // Stays "" until the getAccessLevel callback fires; while it is empty the delete button is
    // hidden and SearchCard's viewBy is true.
    var accessLevel by remember { mutableStateOf("") }
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    // Stays "" if the summary call fails, returns no body or has a null status.
    var quoteStatus by remember { mutableStateOf("") }
    val loading by viewModel.loading.collectAsState()

    // The effect is keyed on quoteID and pageSizeReady, so it restarts when either changes. While
    // pageSizeReady is false it exits at once, and it runs again when the flag turns true.
    LaunchedEffect(quoteID, pageSizeReady) {
        if (!pageSizeReady) return@LaunchedEffect
        try {
            userViewModel.getAccessLevel { level -> accessLevel = level }
            // Sets the parent ID before loadNotes so the load is for this quote.
            viewModel.setParentID(quoteID)
            viewModel.loadNotes()

            // A response that is not successful is ignored with no message; only thrown exceptions
            // reach the error toast below.
            val viewResponse = service.getQuoteSummary(quoteID)
            if (viewResponse.isSuccessful) {
                viewResponse.body()?.let { summary ->
                    quoteStatus = summary.status?: ""
                }
            }

        } catch (e: CancellationException) {
            // Rethrows cancellation so that a key change or leaving the screen cancels the effect
            // instead of landing in the generic catch as an error toast.
            throw e
        } catch (e: Exception) {
            toastViewModel.showError(e.message ?: "Failed to load quote notes")
        }
    }
    // The whole NotesContent, header included, is swapped out while loading is true. Its
    // remembered state (selected option, pending delete, dialog flag) is therefore dropped, and it
    // starts fresh when loading ends.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier,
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
                        text = "Loading quote notes...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // accessLevel and quoteStatus are passed as plain values, so this recomposes with new
            // options as each value arrives.
            NotesContent(
                navController = navController,
                quoteID = quoteID,
                quoteStatus = quoteStatus,
                viewModel = viewModel,
                accessLevel = accessLevel
            )
        }
    }
}

@Composable
private fun NotesContent(
    navController: NavController,
    quoteID: Int,
    quoteStatus: String,
    viewModel: QuoteNotesViewModel,
    accessLevel: String
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so this matches
    // QuoteNotes' toast model when both sit under the same owner.
    val toastViewModel = viewModel<ToastViewModel>()
    val quoteNotes by viewModel.quoteNotes.collectAsState()
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    val noResults by viewModel.noResults.collectAsState()
    // The dialog flag and the pending note are set together by a card's onDelete and cleared
    // together by both dialog outcomes.
    var showDeleteDialog by remember { mutableStateOf(false) }
    var noteToDelete by remember { mutableStateOf<NotesModel?>(null) }
    // Starts on "Notes" because this screen is the Notes view.
    var selectedOption by remember { mutableStateOf("Notes") }
    // Recomputed on each recomposition, so the menu changes once the access level or status loads.
    val dropdownOptions = getQuoteViewOptions(accessLevel, quoteStatus)
    val coroutineScope = rememberCoroutineScope()

    val loading by viewModel.loading.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    // Tied to the view model's loading flow; this screen has no separate refresh flag.
    val refreshing = loading
    val pullRefreshState = rememberPullRefreshState(
        refreshing = refreshing,
        onRefresh = { if (pageSizeReady) viewModel.loadNotes() }
    )

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each known label maps to a route for this quoteID. Unknown labels map to null and do not
        // navigate. Picking "Notes" navigates to this same screen again.
        HeaderDropdown(
            selectedOption = selectedOption,
            options = dropdownOptions,
            labelSelector = { it },
            onOptionSelected = { option ->
                selectedOption = option
                val route = when (option) {
                    "Notes" -> RouteBuilder.quoteNotes(quoteID.toString())
                    "Attachments" -> RouteBuilder.quoteAttachments(quoteID.toString())
                    "Details" -> RouteBuilder.quoteDetails(quoteID.toString())
                    "Edit" -> RouteBuilder.quoteEdit(quoteID.toString())
                    "View" -> RouteBuilder.quoteView(quoteID.toString())
                    "Tech List" -> RouteBuilder.quoteTechList(quoteID.toString())
                    "Photos" -> RouteBuilder.quotePhotos(quoteID.toString())
                    "Scope of Work" -> RouteBuilder.quoteSow(quoteID.toString())
                    else -> null
                }
                if (route != null) navController.navigate(route)
            },
            modifier = Modifier.fillMaxWidth()
        )

        Box(
            modifier = Modifier.fillMaxSize().pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopStart
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize()
            ) {
                item {
                    // The search card is the first list item, so it scrolls away with the notes.
                    SearchCard(viewModel, quoteID, accessLevel, navController)
                }
                // When noResults is true, the message replaces the note items even if quoteNotes
                // still holds entries.
                if (noResults) {
                    item {
                        Text("No notes found")
                    }
                } else {
                    // Delete only records the note and opens the dialog; nothing is removed until
                    // the user confirms.
                    items(quoteNotes) { note ->
                        NoteCard(
                            note = note,
                            onEdit = { navController.navigate(RouteBuilder.editQuoteNote(note.noteID.toString())) },
                            onDelete = { noteToDelete = note; showDeleteDialog = true },
                            accessLevel = accessLevel
                        )
                    }
                }
                // Shows a page label only, e.g. "Page 2 of 5", when there is more than one page;
                // this screen has no controls to change page.
                if (totalPages > 1) {
                    item {
                        Text("Page $currentPage of $totalPages")
                    }
                }
            }
            // Placed after the LazyColumn in the same Box so it draws on top of the list, centred
            // at the top.
            PullRefreshIndicator(
                refreshing = refreshing,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }

        val toasts = toastViewModel.toasts
        // Each toast is dismissed by its index through the view model.
        ToastHost(toasts = toasts, dismissToast = { index -> toastViewModel.dismissToast(index) })

        // Both conditions must hold; the !! below depends on noteToDelete being non-null here.
        if (showDeleteDialog && noteToDelete != null) {
            val note = noteToDelete!!
            // onEdit is the confirm action labelled "Yes". Both success and error clear the
            // pending note and close the dialog. Toasts are shown in the remembered coroutine
            // scope because the callbacks run outside composition.
            DeleteConfirmDialog(
                visible = true,
                title = "Delete Note",
                message = "Are you sure you want to delete \"${note.title}\"?",
                onDismiss = { showDeleteDialog = false },
                onEdit = {
                    viewModel.deleteNote(
                        noteID = noteToDelete!!.noteID,
                        onSuccess = { msg ->
                            noteToDelete = null
                            showDeleteDialog = false
                            if (pageSizeReady) {
                                // Reloads so the deleted note and the counts disappear; this is
                                // skipped if the page size is not ready.
                                viewModel.loadNotes()
                            }
                            coroutineScope.launch { toastViewModel.showToast(msg) }
                        },
                        onError = { err ->
                            noteToDelete = null
                            showDeleteDialog = false
                            coroutineScope.launch { toastViewModel.showError(err) }
                        }
                    )
                },
                editText = "Yes",
                cancelText = "No"
            )
        }
    }
}
/**
 * Builds the search header with a title from totalCount, e.g. 1 gives the singular and 3 the
 * plural of "Note". The category and text are read from the view model and written back on every
 * change. Search and Clear both check pageSizeReady first, and Add opens the create-note screen
 * for this quote.
 */
@Composable
internal fun SearchCard(viewModel: QuoteNotesViewModel,
               quoteID: Int,
               accessLevel: String,
               navController: NavController) {
    val totalCount by viewModel.totalCount.collectAsState()
    val searchField = viewModel.searchField.value
    val searchInput = viewModel.searchValue.value
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // The label and value are the same string, so the chosen category is stored as "Title" or
    // "Body".
    val noteDropDown = listOf("Title" to "Title", "Body" to "Body")

    ReusableSearchCard(
        title = PublicFunctions.pluralizeLabel(totalCount, "Note"),
        dropdownOptions = noteDropDown,
        selectedCategory = searchField,
        onCategoryChange = { viewModel.searchField.value = it },
        searchInput = searchInput,
        onSearchInputChange = { viewModel.searchValue.value = it },
        viewBy = accessLevel != "Client",
        onSearch = { if (pageSizeReady) viewModel.searchNotes() },
        onClear = {
            viewModel.searchValue.value = ""
            if (pageSizeReady) viewModel.loadNotes()
        },
        onAdd = { navController.navigate(RouteBuilder.createQuoteNote(quoteID.toString())) }
    )
}

/**
 * Draws one note: the title on one line with an ellipsis, then an author/date/security line, then
 * the HTML body. Edit is always shown; delete is shown only for the admin level.
 */
@Composable
internal fun NoteCard(
    note: NotesModel,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    accessLevel: String
) {
    StandardCard(
        modifier = Modifier.padding(8.dp),
        subtitle = {
            Text(
                note.title,
                color = Color.Gray,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        },
        details = {
            val roomText = buildAnnotatedString {
                // With the next two appends this makes two lines, e.g. "by <author> @ <date>" and
                // then "Security Level: <security>".
                append("by ${note.author} @ ")
                append(PublicFunctions.formatDate(note.dateAdded))
                append("\nSecurity Level: ${note.security}")
            }

            Text(
                roomText,
                style = MaterialTheme.typography.bodySmall.copy(color = Color.Gray),
                modifier = Modifier.padding(top = 4.dp)
            )
            Spacer(modifier = Modifier.height(8.dp))
            if (note.body.isNotBlank()) {
                // Skipped for blank bodies, so a whitespace-only body draws nothing under the
                // metadata.
                HtmlText(html = note.body)
            }
        },
        rightContent = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Edit has no access check; every viewer gets the button.
                IconButton(
                    onClick = onEdit,
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        imageVector = Icons.Filled.Edit,
                        contentDescription = "Edit Notes",
                        tint = Color.Gray
                    )
                }
                // Only admins may delete notes
                if (accessLevel == "Admin") {
                    Spacer(modifier = Modifier.width(4.dp))
                    // The check is an exact, case-sensitive match on "Admin". The button only
                    // calls onDelete, which opens the confirm dialog in NotesContent.
                    IconButton(
                        onClick = onDelete,
                        modifier = Modifier.size(32.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Delete,
                            contentDescription = "Delete Notes",
                            tint = Color.Gray
                        )
                    }
                }
            }
        }
    )
}
