/*
 * Shows a paged, searchable list of contact titles with pull-to-refresh, edit navigation and a
 * delete flow shown only to admins. TitlesListView waits until the view model's pageSizeReady flag
 * is true, then fetches the user's access level and loads titles, and shows a spinner while
 * loading is true. TitlesListContent builds the search card, title cards and pagination bar from
 * the view model's state flows, and it holds the state of the delete dialog. A successful delete
 * increments the shared refreshTrigger counter, which reruns the loading effect in TitlesListView.
 * Search, clear and pull refresh all do nothing until pageSizeReady is true.
 */
package com.evrevik.portal.ui.contact_titles

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ExperimentalMaterialApi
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
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.ContactTitlesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.BasicSearchCard
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.NoResults
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ContactTitlesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

@Composable
fun TitlesListView(
    navController: NavController,
    viewModel: ContactTitlesViewModel,
    userViewModel: UserViewModel
) {
    // Starts empty, so the delete button stays hidden until getAccessLevel calls back with
    // "Admin".
    var accessLevel by remember { mutableStateOf("") }
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val loading by viewModel.loading.collectAsState()
    // A counter passed down to the content, where a successful delete increments it; the new value
    // changes the effect key below and forces a reload.
    val refreshTrigger = remember { mutableIntStateOf(0) }
    
    // Keyed on both values, so the effect restarts when pageSizeReady turns true or the trigger
    // changes, for example when a delete moves the trigger from 0 to 1.
    LaunchedEffect(refreshTrigger.intValue, pageSizeReady) {
        if (pageSizeReady) {
            // Any exception thrown by either call is swallowed; if getAccessLevel throws,
            // loadContactTitles is never reached in that run.
            try {
                userViewModel.getAccessLevel { accessLevel = it }
                viewModel.loadContactTitles()
            } catch (_: Exception) {
                // Failures are ignored
            }
        }
    }
    
    // While loading is true, the content branch leaves composition after the fade, so its
    // remembered dialog state is discarded; a pull refresh also replaces the list with this
    // spinner.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = "Loading titles...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // refreshTrigger is passed as a MutableState rather than a plain Int, so the child can
            // increment the counter that this composable watches.
            TitlesListContent(
                navController = navController, 
                model = viewModel,
                accessLevel = accessLevel,
                refreshTrigger = refreshTrigger
            )
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun TitlesListContent(
    navController: NavController,
    model: ContactTitlesViewModel,
    accessLevel: String,
    refreshTrigger: MutableState<Int>
) {
    // Obtained through viewModel(), so it is scoped to the current ViewModelStoreOwner rather than
    // created again on each recomposition.
    val toastViewModel: ToastViewModel = viewModel()
    val contactTitles by model.contactTitles.collectAsState()
    val currentPage by model.currentPage.collectAsState()
    val totalPages by model.totalPages.collectAsState()
    val noResults by model.noResults.collectAsState()
    val loading by model.loading.collectAsState()
    val pageSizeReady by model.pageSizeReady.collectAsState()

    // The dialog shows only when this flag is true and selectedItemToDelete is not null; the
    // card's delete button sets both.
    var showDeleteDialog by remember { mutableStateOf(false) }
    var selectedItemToDelete by remember { mutableStateOf<ContactTitlesModel?>(null) }

    // The indicator spins while loading is true, and a pull does nothing until pageSizeReady is
    // true.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = loading,
        onRefresh = { 
            if (pageSizeReady) {
                model.loadContactTitles()
            }
        }
    )

    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start
    ) {
        // Main content
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopStart
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize()
            ) {
                // Search card at the top of the list
                item {
                    // The search card is the first lazy item, so it scrolls together with the
                    // results.
                    SearchCard(model, navController)
                }

                // Titles content
                if (noResults) {
                    // NoResults takes the place of the title rows, but the search card and
                    // pagination bar stay visible.
                    item {
                        NoResults()
                    }
                } else {
                    // Rows are addressed by index with no keys and a null contentType for all of
                    // them, so Compose identifies each row by its position in the list.
                    items(contactTitles.size, contentType = { null }) { index ->
                        val contactTitle = contactTitles[index]
                        // The edit route is built from titleID converted to a string; delete only
                        // records the item and opens the dialog.
                        ContactTitleCard(
                            contactTitle = contactTitle,
                            onEdit = { 
                                navController.navigate(RouteBuilder.editContactTitle(contactTitle.titleID.toString())) 
                            },
                            onDelete = {
                                selectedItemToDelete = contactTitle
                                showDeleteDialog = true
                            },
                            accessLevel = accessLevel
                        )
                    }
                }

                // Pagination
                if (totalPages > 1) {
                    // Hidden when there is a single page or none; with totalPages = 3, setPage
                    // receives the page the bar reports.
                    item {
                        PaginationBar(
                            currentPage = currentPage,
                            totalPages = totalPages,
                            onPageSelected = { page ->
                                model.setPage(page)
                            }
                        )
                    }
                }
            }

            // Pull refresh indicator
            PullRefreshIndicator(
                refreshing = loading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )

            // Delete confirmation dialog
            if (showDeleteDialog && selectedItemToDelete != null) {
                // visible is always true here because the enclosing if already checks it. On
                // success the trigger is incremented to reload, the dialog closes and the returned
                // message shows as a success toast. On error the dialog closes and the message
                // shows as an error toast, with no reload. Cancel clears both pieces of state.
                DeleteConfirmDialog(
                    visible = true,
                    title = "Delete Title",
                    message = "Are you sure you want to delete \"${selectedItemToDelete?.name}\"?",
                    onDismiss = {
                        showDeleteDialog = false
                        selectedItemToDelete = null
                    },
                    onConfirm = {
                        selectedItemToDelete?.let { item ->
                            model.deleteContactTitle(
                                titleID = item.titleID,
                                onSuccess = {
                                    refreshTrigger.value++
                                    showDeleteDialog = false
                                    toastViewModel.showToast(it, ToastType.Success)
                                },
                                onError = { errorMessage ->
                                    showDeleteDialog = false
                                    toastViewModel.showToast(errorMessage, ToastType.Error)
                                }
                            )
                        }
                    },
                    confirmText = "Delete",
                    cancelText = "Cancel",
                    loadingText = "Deleting..."
                )
            }
        }
    }

    // Placed after the Column rather than inside the Box, so it is laid out in whatever layout
    // calls TitlesListContent; onDismiss passes the toast back to the ToastViewModel to remove.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

/**
 * Builds the header with the result count and connects typing, search, clear and add to the view
 * model and navigation.
 */
@Composable
private fun SearchCard(
    model: ContactTitlesViewModel,
    navController: NavController,
) {
    val totalCount by model.totalCount.collectAsState()
    val pageSizeReady by model.pageSizeReady.collectAsState()
    
    // The text field reads searchValue.value, and edits write back to the same holder on the view
    // model.
    val searchValue = model.searchValue
    
    // The header label is built from totalCount and the singular word "Title" through the shared
    // pluralizing helper.
    val pluralizedResultsText = PublicFunctions.pluralizeLabel(totalCount, "Title")
    
    BasicSearchCard(
        titleText = pluralizedResultsText,
        searchValue = searchValue.value,
        onSearchValueChanged = { newValue -> 
            model.searchValue.value = newValue 
        },
        showClearButton = true,
        onSearchTriggered = { 
            // Only trigger search if page size is ready
            if (pageSizeReady) {
                // Ignored until the page size is known, so a search cannot run before paging is
                // ready.
                model.searchContactTitles() 
            }
        },
        onClearTriggered = {
            model.searchValue.value = ""       // clear local search field
            // Only trigger reload if page size is ready
            if (pageSizeReady) {
                // Clearing always empties the field, but the full list reloads only if
                // pageSizeReady is true; otherwise the old results stay on screen.
                model.loadContactTitles()          // reload all titles
            }
        },
        onAddTriggered = {
            navController.navigate(RouteBuilder.createContactTitle())
        }
    )
}

/**
 * Edit is always offered, and delete depends on the caller's access level.
 */
@Composable
private fun ContactTitleCard(
    contactTitle: ContactTitlesModel,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    accessLevel: String
) {
    StandardCard(
        bodyText = {
            Row {
                Text(
                    text = contactTitle.name,
                    fontSize = 14.sp,
                )
            }
        },
        footerContent = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(
                    onClick = onEdit,
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(Icons.Default.Edit, contentDescription = "Edit")
                }
                // An exact, case-sensitive match, so the empty value present before getAccessLevel
                // calls back hides the delete button.
                if (accessLevel == "Admin") {
                    // The gap is added only together with the delete button, so a lone edit button
                    // has no trailing space.
                    Spacer(Modifier.width(4.dp))
                    IconButton(
                        onClick = onDelete,
                        modifier = Modifier.size(32.dp)
                    ) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete")
                    }
                }
            }
        }
    )
}
