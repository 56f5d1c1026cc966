/*
 * Shows expense categories as a searchable, paginated list with pull-to-refresh, an edit action on
 * every row and a delete action only for users whose access level is "Admin". CategoriesListView
 * waits for the view model's pageSizeReady flag, then fetches the access level and loads
 * categories. It crossfades between a spinner and CategoriesListContent based on the view model's
 * loading flow. CategoriesListContent lays out the search card, the rows or the empty state, and
 * the pagination bar in one LazyColumn, and it owns the delete dialog. A successful delete
 * increments the refreshTrigger counter shared with CategoriesListView, which reruns its load
 * effect.
 */
package com.evrevik.portal.ui.expense_categories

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
import com.evrevik.portal.models.CategoriesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.BasicSearchCard
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.NoResults
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ExpenseCategoriesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

@Composable
fun CategoriesListView(
    navController: NavController,
    viewModel: ExpenseCategoriesViewModel,
    userViewModel: UserViewModel
) {
    // Starts empty, so delete buttons stay hidden until getAccessLevel's callback sets a value,
    // because an empty string never equals "Admin".
    var accessLevel by remember { mutableStateOf("") }
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val loading by viewModel.loading.collectAsState()

    // Add state to trigger refresh after delete operations
    val refreshTrigger = remember { mutableIntStateOf(0) }

    // The effect restarts whenever either key changes. For example, after one delete the trigger
    // goes from 0 to 1 and categories reload. While pageSizeReady is false, nothing is fetched at
    // all.
    LaunchedEffect(refreshTrigger.intValue, pageSizeReady) {
        if (pageSizeReady) {
            // An exception thrown out of either call ends the effect quietly, and the list keeps
            // whatever state the view model already held.
            try {
                // Get user access level
                userViewModel.getAccessLevel { accessLevel = it }

                // Load data
                viewModel.loadCategories()

            } catch (e: Exception) {
                // Failures are ignored
            }
        }
    }
    // While loading is true, the whole content, search card included, is swapped for the spinner.
    // State remembered inside CategoriesListContent, such as the dialog flags, therefore starts
    // fresh after each load.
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
                        text = "Loading categories...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // refreshTrigger goes down as a MutableState rather than a plain Int, so the content
            // can increment it and the effect above sees the new key.
            CategoriesListContent(navController, viewModel, accessLevel, refreshTrigger)
        }
    }
}

/**
 * Reads every list flow from the same view model that CategoriesListView uses, and keeps only
 * dialog and toast concerns locally.
 */
@Composable
private fun CategoriesListContent(
    navController: NavController,
    viewModel: ExpenseCategoriesViewModel,
    accessLevel: String,
    refreshTrigger: MutableState<Int>
) {
    // Inject ToastViewModel
    val toastViewModel: ToastViewModel = viewModel()

    // Observe all reactive states
    val categories by viewModel.categories.collectAsState()
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val noResults by viewModel.noResults.collectAsState()
    val loading by viewModel.loading.collectAsState()

    // The dialog shows only when this flag is true and an item is selected. Clearing either one is
    // enough to hide it.
    var showDeleteDialog by remember { mutableStateOf(false) }
    // Holds the row picked for deletion so the confirm callback knows which categoryID to send.
    var selectedItemToDelete by remember { mutableStateOf<CategoriesModel?>(null) }

    // Pull-to-refresh state
    val pullRefreshState = rememberPullRefreshState(
        refreshing = loading,
        onRefresh = {
            if (pageSizeReady) {
                // Pull-to-refresh reloads directly, without touching refreshTrigger, so the access
                // level is not fetched again. The gesture does nothing until pageSizeReady is
                // true.
                viewModel.loadCategories()
            }
        }
    )

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Main content area with pull-refresh
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopStart
        ) {
            // The search card, rows and pagination share one scrolling column, with the search
            // card always the first item.
            LazyColumn(modifier = Modifier.fillMaxSize()) {

                // Search Card Section
                item {
                    SearchCard(viewModel, navController)
                }

                // Categories Content
                when {
                    // The view model's noResults flag picks the empty state, not an empty
                    // categories list. If noResults is false and the list is empty, only the
                    // search card and any pagination bar appear.
                    noResults -> {
                        // Each row's edit action navigates by categoryID, and its delete action
                        // records the row and opens the dialog. Rows render in the order the view
                        // model supplies.
                        item {
                            EmptyState()
                        }
                    }
                    else -> {
                        // Data rows
                        items(categories) { category ->
                            CategoryCard(
                                category = category,
                                onEdit = {
                                    navController.navigate(RouteBuilder.editExpenseCategory(category.categoryID.toString()))
                                },
                                onDelete = {
                                    selectedItemToDelete = category
                                    showDeleteDialog = true
                                },
                                accessLevel = accessLevel
                            )
                        }
                    }
                }

                // Pagination - Always show if multiple pages exist
                if (totalPages > 1) {
                    // Shown only when totalPages exceeds 1. For example, 3 pages show the bar and
                    // 1 page hides it. The chosen page is handed to setPage, which starts its own
                    // load.
                    item {
                        PaginationBar(
                            currentPage = currentPage,
                            totalPages = totalPages,
                            onNavigate = { newPage ->
                                viewModel.setPage(newPage)
                            }
                        )
                    }
                }
            }

            // Pull-refresh indicator
            PullRefreshIndicator(
                refreshing = loading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )

            // Delete Confirmation Dialog using reusable component
            if (showDeleteDialog && selectedItemToDelete != null) {
                // show is always true here because the surrounding if already gates it. Dismiss
                // clears both flags. Success and error only set showDeleteDialog to false, which
                // already hides the dialog. Success also increments refreshTrigger, so the list
                // reloads and the success toast appears.
                DeleteConfirmDialog(
                    show = true,
                    title = "Delete Item",
                    message = "Are you sure you want to delete \"${selectedItemToDelete?.name}\"?",
                    onDismiss = {
                        showDeleteDialog = false
                        selectedItemToDelete = null
                    },
                    onConfirm = {
                        selectedItemToDelete?.let { categoryToDelete ->
                            viewModel.deleteCategory(
                                categoryToDelete.categoryID,
                                onSuccess = { message ->
                                    // Trigger refresh by incrementing the key
                                    refreshTrigger.value += 1
                                    showDeleteDialog = false
                                    toastViewModel.showToast(message, ToastType.Success)
                                },
                                onError = { error ->
                                    showDeleteDialog = false
                                    toastViewModel.showToast(error, ToastType.Error)
                                }
                            )
                        }
                    },
                    confirmText = "Delete",
                    dismissText = "Cancel",
                    loadingText = "Deleting..."
                )
            }
        }
    }

    // The toasts live in ToastViewModel, which viewModel() scopes to the current
    // ViewModelStoreOwner, so queued messages outlive the content being swapped out during a
    // reload.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

// Search Component using reusable BasicSearchCard
@Composable
private fun SearchCard(viewModel: ExpenseCategoriesViewModel, navController: NavController) {
    // Observe reactive states
    val totalCount by viewModel.totalCount.collectAsState()
    // Add, search and clear all read this flag, but only search and clear are blocked while it is
    // false. Add always navigates.
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // Use PublicFunctions.pluralizeLabel for text processing
    val title = PublicFunctions.pluralizeLabel(totalCount, "Category")

    // The title pluralizes "Category" against totalCount, which is the overall match count rather
    // than the number of rows on the current page.
    BasicSearchCard(
        title = title,
        searchValue = viewModel.searchValue.value,
        onSearchValueChange = { viewModel.searchValue.value = it },
        showAddButton = true,
        onSearch = {
            if (pageSizeReady) {
                // searchCategories starts a new search at page 1 itself; setPage would also start a
                // load, and whichever of the two answered last would fill the list.
                viewModel.searchCategories()
            }
        },
        onClear = {
            if (pageSizeReady) {
                // The query is emptied before setPage and loadCategories run, so both start from
                // the cleared text.
                viewModel.searchValue.value = ""
                viewModel.setPage(1)
                viewModel.loadCategories()
            }
        },

        onAdd = {
            navController.navigate(RouteBuilder.createExpenseCategory())
        }
    )
}

/**
 * Draws one row with the category name and its action icons. Whether delete appears depends only
 * on the accessLevel string passed in.
 */
@Composable
private fun CategoryCard(
    category: CategoriesModel,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    accessLevel: String
) {
    StandardCard(
        mainContent = {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = category.name,
                    fontSize = 14.sp
                )
            }
        },
        actionButtons = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(
                    onClick = onEdit,
                    modifier = Modifier.size(32.dp)
                ) {

                    Icon(
                        imageVector = Icons.Default.Edit,
                        contentDescription = "Edit",
                        tint = MaterialTheme.colorScheme.primary
                    )
                }

                // This is an exact, case-sensitive comparison, so "admin" or an empty value shows
                // only the edit button.
                if (accessLevel == "Admin") {
                    Spacer(modifier = Modifier.width(4.dp))
                    IconButton(
                        onClick = onDelete,
                        modifier = Modifier.size(32.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Delete,
                            contentDescription = "Delete",
                            tint = MaterialTheme.colorScheme.error
                        )
                    }
                }
            }
        }
    )
}

// Shown in place of the rows when the load or search found no categories.
@Composable
private fun EmptyState() {
    NoResults("No categories found.")
}
