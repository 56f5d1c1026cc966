/*
 * Shows a paged, searchable list of categories with edit buttons and delete buttons for admins
 * only, all driven by the flows of a CategoriesViewModel. CategoriesListView waits for
 * pageSizeReady, then fetches the user's access level and loads categories; it repeats this each
 * time a shared refresh counter changes. While loading is true it crossfades to a spinner, and
 * otherwise it shows CategoriesListContent. That content builds a lazy column of a search card,
 * category rows and an optional pagination bar, and it owns the delete-dialog state. A successful
 * delete increments the shared counter, which restarts the load in CategoriesListView, and a
 * ToastViewModel from the current ViewModelStoreOwner reports the result.
 */
package com.evrevik.portal.ui.categories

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.CategoriesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.ui.components.BasicSearchCard
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.CategoriesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * Entry composable for the category list; it owns the refresh counter and the access level, and
 * passes both down to CategoriesListContent.
 */
@Composable
fun CategoriesListView(
    navController: NavController,
    viewModel: CategoriesViewModel,
    userViewModel : UserViewModel)
{
    // Starts empty, so until getAccessLevel calls back, CategoryCard compares "" with "Admin" and
    // keeps every delete button hidden.
    var accessLevel by remember { mutableStateOf("") }
    // Watch pageSize readiness, loading state, and refresh trigger
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val loading by viewModel.loading.collectAsState()
    // Passed down as a MutableState so the list content can write to it; a change such as 0 to 1
    // after a delete changes the effect key below and reruns the load.
    val refreshTrigger = remember { mutableIntStateOf(0) }

    // Keyed on both the counter and pageSizeReady, so the first load runs only once pageSizeReady
    // turns true, and the effect does nothing while it is false.
    LaunchedEffect(refreshTrigger.intValue, pageSizeReady) {
        if (pageSizeReady) {
            try {
                // The level arrives through a callback; writing it into accessLevel recomposes the
                // cards so the admin delete buttons can appear.
                userViewModel.getAccessLevel { level -> accessLevel = level }
                viewModel.loadCategories()
            } catch (e: Exception) {
                // Errors are ignored
            }
        }
    }


    // Show loading screen with Crossfade
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            // Full-size box with centred content, so the spinner and its label sit in the middle
            // of the screen.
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
                        text = "Loading categories...",
                        color = Color.Gray, // Adjust color as needed
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // Crossfade swaps this out whenever loading becomes true, so state remembered inside
            // it, such as the open delete dialog, starts fresh after each load.
            CategoriesListContent(
                navController = navController,
                viewModel = viewModel,
                accessLevel = accessLevel,
                reloadTrigger = refreshTrigger
            )
        }
    }
}

/**
 * Renders the list for the current page; writing reloadTrigger is how it asks CategoriesListView
 * to reload the access level and the list after a delete.
 */
@Composable
private fun CategoriesListContent(
    navController: NavController,
    viewModel: CategoriesViewModel,
    accessLevel : String,
    reloadTrigger : MutableState<Int>
) {
    // Data from ViewModel
    val toastViewModel: ToastViewModel = viewModel(
        viewModelStoreOwner = LocalViewModelStoreOwner.current
            ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    )
    // Each flow is collected separately, so a change to any one of them recomposes this function.
    val categories by viewModel.categories.collectAsState()
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val noResults by viewModel.noResults.collectAsState()
    val loading by viewModel.loading.collectAsState()

    // State for delete dialog and selected item
    var showDeleteDialog by remember { mutableStateOf(false) }
    // The dialog below is shown only when this is non-null and showDeleteDialog is true; choosing
    // a row sets both.
    var selectedItemToDelete by remember { mutableStateOf<CategoriesModel?>(null) }

    // Set up pull-to-refresh
    val pullRefreshState = rememberPullRefreshState(
        refreshing = loading,
        onRefresh = { if (pageSizeReady) viewModel.loadCategories() }
    )

    // Main UI
    Column(modifier = Modifier.fillMaxSize()) {
        // The pullRefresh modifier feeds drag gestures to pullRefreshState; its onRefresh calls
        // only loadCategories and does not fetch the access level again, unlike the counter path.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullRefreshState)
        ) {
            // Items appear in this order: the search card first, then either the empty message or
            // one card per category, and the pagination bar last.
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Search card item
                item {
                    SearchCard(
                        viewModel = viewModel,
                        navController = navController
                    )
                }

                // Conditional content based on results
                if (noResults) {
                    // noResults takes priority: when it is true, no category rows are drawn, even
                    // if the categories list still holds items.
                    item {
                        Text(text = "No categories found")
                    }
                } else {
                    // Edit navigates at once using the categoryID as a string; Delete only records
                    // the row and opens the dialog, and nothing is removed until the user
                    // confirms.
                    items(categories) { category ->
                        CategoryCard(
                            category = category,
                            onEdit = {
                                navController.navigate(RouteBuilder.editCategory(category.categoryID.toString()))
                            },
                            onDelete = {
                                selectedItemToDelete = category
                                showDeleteDialog = true
                            },
                            accessLevel = accessLevel
                        )
                    }
                }
                // Pagination controls (only show if multiple pages exist)
                if (totalPages > 1) {
                    // Shown only when totalPages is above 1, so a single page has no bar; page
                    // changes go straight to setPage.
                    item {
                        PaginationBar(
                            currentPage = currentPage,
                            totalPages = totalPages,
                            onPageChange = { newPage -> viewModel.setPage(newPage) }
                        )
                    }
                }
            }

            // Refresh indicator
            PullRefreshIndicator(
                refreshing = loading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )

            // Delete confirmation dialog
            if (showDeleteDialog && selectedItemToDelete != null) {
                val title = "Delete Item"
                // The ?. call is needed because Kotlin cannot smart-cast a delegated var, even
                // after the null check above.
                val message = "Are you sure you want to delete \"${selectedItemToDelete?.name}\"?"

                // On success the counter increment restarts the effect in CategoriesListView, the
                // dialog closes and a success toast shows; on error the dialog closes, the list is
                // not reloaded and the error text is shown as a toast.
                DeleteConfirmDialog(
                    showDialog = true,
                    title = title,
                    message = message,
                    onDismiss = {
                        showDeleteDialog = false
                        selectedItemToDelete = null
                    },
                    onConfirm = {
                        selectedItemToDelete?.let { category ->
                            viewModel.deleteCategory(
                                category.categoryID,
                                onSuccess = { message ->
                                    reloadTrigger.value++
                                    showDeleteDialog = false
                                    toastViewModel.showToast(message, type = ToastType.Success)

                                },
                                onError = { error ->
                                    // Show error message to user
                                    showDeleteDialog = false
                                    toastViewModel.showToast(error, type = ToastType.Error)
                                }
                            )
                        }
                    }
                    , "Delete", "Cancel", "Deleting..."
                )
            }
        }
    }

    // Emitted after the Column, so toasts are drawn on top of the list; dismissing one removes it
    // by its id through the view model.
    ToastHost(messageToasts = toastViewModel.toasts, onDismiss = { id -> toastViewModel.dismissToast(id) })
}


/**
 * Search header: the search text is read from and written straight to viewModel.searchValue, and
 * the count label follows totalCount.
 */
@Composable
private fun SearchCard(
    viewModel: CategoriesViewModel,
    navController: NavController)
{
    val totalCount by viewModel.totalCount.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // Recomputed on each recomposition, so the label changes whenever totalCount emits a new
    // value.
    val itemLabel = PublicFunctions.pluralizeLabel(totalCount, "Category")
    BasicSearchCard(
        itemLabel = itemLabel,
        searchValue = viewModel.searchValue.value,
        onValueChange = { viewModel.searchValue.value = it },
        showPlusButton = true,
        onApplyClicked = {

            if (pageSizeReady) {
                // searchCategories starts a new search at page 1 itself; setPage would also start a
                // load, and whichever of the two answered last would fill the list.
                viewModel.searchCategories()
            }

        },
        onClearClicked = {

            if (pageSizeReady) {
                // Like Apply, Clear is gated on pageSizeReady; it empties the text and resets to
                // page 1 before calling loadCategories.
                viewModel.searchValue.value = ""
                viewModel.setPage(1)
                // Clear search and reload all data
                viewModel.loadCategories()
            }

        },
        onPlusClicked = {
            navController.navigate(RouteBuilder.createCategory())
        }
    )
}

/**
 * Two-column card with the category name on the left and action icons on the right; the delete
 * icon appears only when accessLevel equals "Admin" exactly, with matching case.
 */
@Composable
private fun CategoryCard(
    category: CategoriesModel,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    accessLevel: String
) {

    StandardCard(
        column1 = {
            Row {
                Text(
                    text = category.name,
                    fontSize = 14.sp
                )
            }
        },
        column2 = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically

            ) {
                // Edit button
                IconButton(
                    onClick = onEdit,
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(Icons.Default.Edit, contentDescription = "Edit")
                }

                // Delete button - only show for admin access level
                if (accessLevel == "Admin") {
                    // The gap is added only together with the delete button, so a card with only
                    // the edit icon has no trailing space.
                    Spacer(modifier = Modifier.width(4.dp))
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
