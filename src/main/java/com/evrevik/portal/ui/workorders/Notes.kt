/*
 * Shows the notes of one work order as a searchable, paged list with pull-to-refresh, edit and
 * delete actions. WorkOrderNotes waits until the view model reports pageSizeReady, then points it
 * at the work order, loads the notes and fetches the work order summary. The summary's status and
 * type, together with the user's access level, decide which views the header dropdown offers and
 * which buttons appear. NotesContent reads the view model's state flows to draw the search card,
 * note cards or an empty message, and a pagination bar. A delete goes through a confirm dialog and
 * then a reload followed by a toast.
 */
package com.evrevik.portal.ui.workorders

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
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.R
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.NotesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.WorkOrderService
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.NoResults
import com.evrevik.portal.ui.components.ReusableSearchCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.shared.getWorkOrderViewOptions
import com.evrevik.portal.utils.HtmlText
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.WorkOrderNotesViewModel
import kotlinx.coroutines.launch

@Composable
fun WorkOrderNotes(
    navController: NavController,
    woID: Int,
    viewModel: WorkOrderNotesViewModel,
    userViewModel: UserViewModel
) {
    // Remembered, so the Retrofit service is built once for this composable instance rather than
    // on every recomposition.
    val apiService = remember {
        RetrofitClient.createService(
            WorkOrderService::class.java
        )
    }

    // These start empty and are filled by the effect below; until then the search card shows its
    // add button, because "" is not "Client", and no card shows delete, because "" is not "Admin".
    var accessLevel by remember { mutableStateOf("") }
    var woStatus by remember { mutableStateOf("") }
    var woType by remember { mutableStateOf("") }
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val loading by viewModel.loading.collectAsState()

    // Keyed on both woID and pageSizeReady, so the effect runs again when readiness turns true or
    // the work order changes; while not ready it returns at once and loads nothing.
    LaunchedEffect(woID, pageSizeReady) {
        if (!pageSizeReady) return@LaunchedEffect
        try {
            // The access level arrives through a callback; assigning the state triggers a
            // recomposition that updates the view options and buttons.
            userViewModel.getAccessLevel { accessLevel = it }
            // The parent ID is set before loadNotes so that the load is issued after the view
            // model has been given this work order.
            viewModel.setParentID(woID)
            viewModel.loadNotes()

            // This suspending call runs inside the effect's coroutine; the catch below also covers
            // any throw from the earlier calls, and a throw from setParentID would skip loadNotes.
            val summaryResponse = apiService.getWorkOrderSummary(woID)
            // A failed response or a null body leaves status and type unchanged, and a null field
            // becomes "", so the view options are always built from non-null strings.
            if (summaryResponse.isSuccessful) {
                val summary = summaryResponse.body()
                if (summary != null) {
                    woStatus = summary.status ?: ""
                    woType = summary.type ?: ""
                }
            }
        } catch (e: Exception) {
            // Failures while loading the summary are ignored
        }
    }

    // The whole notes view is swapped for the spinner whenever loading is true. Because
    // pull-to-refresh reads the same flag, a refresh also replaces the list until loading turns
    // false.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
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
                        "Loading work order notes...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            NotesContent(
                navController,
                woID,
                woStatus,
                woType,
                viewModel,
                accessLevel
            )
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun NotesContent
        (
    controller: NavController,
    woID: Int,
    woStatus: String,
    woType: String,
    model: WorkOrderNotesViewModel,
    accessLevel: String
) {
    // viewModel() returns the ToastViewModel held by the current ViewModelStoreOwner, so the same
    // instance survives recompositions.
    val toastModel: ToastViewModel = viewModel()

    val workOrderNotes by model.workOrderNotes.collectAsState()
    val currentPage by model.currentPage.collectAsState()
    val totalPages by model.totalPages.collectAsState()
    val noResults by model.noResults.collectAsState()
    val loading by model.loading.collectAsState()
    val pageSizeReady by model.pageSizeReady.collectAsState()

    // The dialog needs both pieces of state: the flag says whether it is open and noteToDelete
    // says which note it acts on.
    val showDeleteDialog = remember { mutableStateOf(false) }
    val noteToDelete = remember { mutableStateOf<NotesModel?>(null) }
    // Starts at "Notes" because this screen is the Notes view; it is updated before navigating so
    // the dropdown reflects the choice.
    val selectedOption = remember { mutableStateOf("Notes") }
    val coroutineScope = rememberCoroutineScope()
    // Recomputed on every recomposition, so the options change once the access level and summary
    // arrive.
    val viewOptions = getWorkOrderViewOptions(accessLevel, woStatus, woType)

    // A pull while the page size is not ready is ignored; the indicator still follows the loading
    // flag.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = loading,
        onRefresh = { if (pageSizeReady) model.loadNotes() }
    )

    Column(modifier = Modifier.fillMaxSize()) {
        // Labels not matched in the when only update selectedOption and do not navigate. Choosing
        // "Notes" navigates to this same route again.
        HeaderDropdown(
            selectedValue = selectedOption.value,
            options = viewOptions,
            getLabel = { it },
            onSelected = { newValue ->
                selectedOption.value = newValue
                when (newValue) {
                    "Photos" -> controller.navigate(RouteBuilder.workOrderPhotos(woID.toString()))
                    "Details" -> controller.navigate(RouteBuilder.workOrderDetails(woID.toString()))
                    "Tech List" -> controller.navigate(RouteBuilder.workOrderTechList(woID.toString()))
                    "Scope of Work" -> controller.navigate(RouteBuilder.workOrderSow(woID.toString()))
                    "Edit" -> controller.navigate(RouteBuilder.workOrderEdit(woID.toString()))
                    "View" -> controller.navigate(RouteBuilder.workOrderView(woID.toString()))
                    "Notes" -> controller.navigate(RouteBuilder.workOrderNotes(woID.toString()))
                    "Attachments" -> controller.navigate(RouteBuilder.workOrderAttachments(woID.toString()))
                }
            },
            modifier = Modifier.fillMaxWidth()
        )

        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullRefreshState)
        ) {
            // Items go in a fixed order: the search card, then either the empty message or the
            // notes, then the pagination bar.
            LazyColumn(
                modifier = Modifier.fillMaxSize()
            ) {
                item {
                    SearchCard(model, woID, accessLevel, controller)
                }

                // Show "No Results" message if noResults is true, otherwise show notes
                if (noResults) {
                    item {
                        NoResults()
                    }
                } else {
                    // Items are identified by index only, so after a delete or page change each
                    // slot takes whatever note now sits at that position.
                    items(workOrderNotes.size) { index ->
                        val note = workOrderNotes[index]

                        NoteCard(
                            note = note,
                            accessLevel = accessLevel,
                            onEdit = {
                                controller.navigate(
                                    RouteBuilder.editWorkOrderNote(note.noteID.toString())
                                )
                            },
                            onDelete = {
                                noteToDelete.value = note
                                showDeleteDialog.value = true
                            }
                        )
                    }
                }

                // With one page or none, for example totalPages = 1, the bar is hidden. Otherwise
                // a tapped page goes to setPage.
                if (totalPages > 1) {
                    item {
                        PaginationBar(currentPage, totalPages) { page -> model.setPage(page) }
                    }
                }
            }

            // Declared after the list, so it draws above it at the top centre of the box.
            PullRefreshIndicator(
                refreshing = loading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }

        ToastHost(
            toasts = toastModel.toasts,
            onDismiss = { toastModel.dismissToast(it) }
        )

        // Both conditions are checked so that the dialog is never built without a target; that
        // check is what lets the next line use !!.
        if (showDeleteDialog.value && noteToDelete.value != null) {
            val note = noteToDelete.value!!
            // Dismissing only closes the dialog and leaves noteToDelete set, which the next delete
            // tap overwrites. Both delete outcomes clear the target and close the dialog; only
            // success reloads, and only when the page size is ready. The toasts are launched in
            // the composition's coroutine scope.
            DeleteConfirmDialog(
                visible = true,
                title = "Delete Note",
                message = "Are you sure you want to delete \"${note.title}\"?",
                onDismiss = { showDeleteDialog.value = false },
                onDeleteConfirm = {
                    model.deleteNote(
                        noteID = note.noteID,
                        onSuccess = { msg ->
                            noteToDelete.value = null
                            showDeleteDialog.value = false
                            if (pageSizeReady) model.loadNotes()
                            coroutineScope.launch { showSuccessToast(toastModel, msg) }
                        },
                        onError = { err ->
                            noteToDelete.value = null
                            showDeleteDialog.value = false
                            coroutineScope.launch { showErrorToast(toastModel, err) }
                        }
                    )
                },
                deleteButtonText = "Yes",
                cancelButtonText = "No"
            )
        }
    }
}

/**
 * Binds the search field and text directly to the view model's state and wires search, clear and
 * add. The add button is hidden only for the exact access level "Client".
 */
@Composable
internal fun SearchCard(model: WorkOrderNotesViewModel, woID: Int, accessLevel: String, controller: NavController) {
    val totalCount by model.totalCount.collectAsState()

    ReusableSearchCard(
        totalCountText = PublicFunctions.pluralizeLabel(totalCount, "Note"),
        options = listOf("Title" to "Title", "Body" to "Body"),
        selectedValue = model.searchField.value,
        onFieldChange = { model.searchField.value = it },
        searchValue = model.searchValue.value,
        onSearchChange = { model.searchValue.value = it },
        showAddButton = accessLevel != "Client",
        onSearch = {
            if (model.pageSizeReady.value) {
                // The page is reset to 1 before searching, so a new query never opens on a page
                // past its own last page. It is set without setPage, whose reload would hold the
                // loading flag and so drop the search.
                model._currentPage.value = 1
                model.searchNotes()
            }
        },
        onClearSearch = {
            if (model.pageSizeReady.value) {
                // The text is emptied before the page reset and reload, so those calls run with no
                // search text left in the view model.
                model.searchValue.value = ""
                model.setPage(1)
                model.loadNotes()
            }
        },
        onAdd = {
            controller.navigate(
                RouteBuilder.createWorkOrderNote(woID.toString())
            )
        }
    )
}

/**
 * Draws one note as a card. The header holds the title on a single line cut with an ellipsis. The
 * body holds the author, date and security level, then the HTML body. The footer holds an edit
 * button for every user and a delete button only for "Admin".
 */
@Composable
internal fun NoteCard(note: NotesModel, onEdit: () -> Unit, onDelete: () -> Unit, accessLevel: String) {
    StandardCard(
        modifier = Modifier.padding(8.dp),
        headerContent = {
            // Title at top
            Text(
                text = note.title,
                color = Color.Gray,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        },
        bodyContent = {
            // Grey grouping: meta (author, date, security) + body text
            val metaText = buildAnnotatedString {
                // The meta text reads like "by <author> @ <formatted date>" with "Security Level:
                // <security>" on a second line.
                append("by ${note.author} @ ")
                append(PublicFunctions.formatDate(note.dateAdded))
                append("\n")
                append("Security Level: ${note.security}")
            }

            Text(
                text = metaText,
                modifier = Modifier.padding(top = 4.dp),
                style = MaterialTheme.typography.bodySmall.copy(color = Color.Gray)
            )

            Spacer(modifier = Modifier.height(8.dp))

            if (!note.body.isNullOrBlank()) {
                // A body that is null, empty or only whitespace, such as "   ", is skipped, so no
                // empty HTML block follows the meta text. The null check also lets the body be
                // passed as non-null.
                HtmlText(htmlContent = note.body)
            }
        },
        footerContent = {
            // Edit icon, plus delete for admins, at the far right
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The edit button is not gated by access level, so even "Client" users see it.
                // onEdit navigates to the note edit route.
                IconButton(
                    onClick = onEdit,
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        ImageVector.vectorResource(R.drawable.ic_edit),
                        contentDescription = "Edit Note",
                        tint = MaterialTheme.colorScheme.primary
                    )
                }

                // The match is exact and case-sensitive, so a level such as "admin" does not show
                // the delete button. A tap stores this note and opens the confirm dialog in
                // NotesContent.
                if (accessLevel == "Admin") {
                    Spacer(modifier = Modifier.width(4.dp))
                    IconButton(
                        onClick = onDelete,
                        modifier = Modifier.size(32.dp)
                    ) {
                        Icon(
                            ImageVector.vectorResource(R.drawable.ic_delete),
                            contentDescription = "Delete Note",
                            tint = Color.Red
                        )
                    }
                }
            }
        }
    )
}
