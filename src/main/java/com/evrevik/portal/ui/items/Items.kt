/*
 * Shows a scrollable, searchable, paged list of items with pull-to-refresh, edit navigation and an
 * admin-only delete flow that confirms in a dialog and reports through toasts. ItemsListView waits
 * until the view model says the page size is ready, then fetches the user's access level and the
 * items, and shows a spinner while loading. Once loading ends it shows ItemsListContent, which
 * reads its list, paging and empty-result state from the view model's flows. ItemsListView owns
 * the refreshTrigger counter and passes it down, so a successful delete can bump it to rerun the
 * parent's load effect.
 */
package com.evrevik.portal.ui.items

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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.ItemsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.BasicSearchCard
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ItemsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * Entry composable: it gates every load on pageSizeReady and swaps between a spinner and the list
 * content according to the view model's loading flag.
 */
@Composable
fun ItemsListView(
    navController: NavController,
    viewModel: ItemsViewModel,
    userViewModel: UserViewModel
) {
    // Starts empty, and ItemCard compares it against "Admin", so the delete button stays hidden
    // until the access-level callback stores a value.
    val accessLevel = remember { mutableStateOf("") }
    // Until this turns true, the effect below returns early and no request is made.
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    // Used only as an effect key: any increment, such as the one after a successful delete in
    // ItemsListContent, relaunches the effect and reloads the access level and the items.
    val refreshTrigger = remember { mutableIntStateOf(0) }

    // Reload the access level and items when the refresh trigger changes or the page size becomes ready
    LaunchedEffect(refreshTrigger.intValue, pageSizeReady) {
        // Guard clause to prevent loading items before page size is calculated
        if (!pageSizeReady) return@LaunchedEffect

        // Both calls share one try block, so an exception thrown directly by getAccessLevel also
        // skips loadItems for this run.
        try {
            // The callback writes into remembered state, so the content recomposes with the new
            // level whenever the callback delivers it.
            userViewModel.getAccessLevel { accessLevel.value = it }
            viewModel.loadItems()
        } catch (e: Exception) {
            // Errors are ignored here
        }
    }

    // The same flag also drives the pull-refresh indicator inside the content.
    val loading by viewModel.loading.collectAsState()

    // Show loading indicator while loading items
    Crossfade(targetState = loading) { isLoading ->
        if(isLoading){
            // Centered spinner with a caption, shown in place of the whole list, search card
            // included, while loading is true.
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
                        text = "Loading items...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // Because accessLevel is passed as a plain String read from state, any change to it
            // recomposes the content and its cards.
            ItemsListContent(
                navController = navController,
                viewModel = viewModel,
                accessLevel = accessLevel.value,
                refreshTrigger = refreshTrigger
            )
        }
    }
}

/**
 * Builds the list screen from the view model's state flows and holds the local state for the
 * delete dialog; the toast view model is looked up from the current ViewModelStoreOwner.
 */
@Composable
private fun ItemsListContent(
    navController: NavController,
    viewModel: ItemsViewModel,
    accessLevel: String,
    refreshTrigger: MutableState<Int>
) {
    // A ViewModelStoreOwner is required to scope the toast view model, so the screen fails fast if
    // none is provided.
    val owner = LocalViewModelStoreOwner.current
        ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")

    // Uses the owner's default creation extras when it offers them, and empty extras otherwise.
    val viewModelExtras = if (owner is HasDefaultViewModelProviderFactory) {
        owner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }

    // viewModel() returns the instance already held in the owner's store when there is one, so
    // recompositions keep the same toast queue for as long as the owner lives.
    val toastViewModel: ToastViewModel = viewModel(
        viewModelStoreOwner = owner,
        extras = viewModelExtras,
    )

    // Each collected flow recomposes this content when its value changes.
    val items by viewModel.items.collectAsState()
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    val noResults by viewModel.noResults.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // State for delete confirmation dialog
    val showDeleteDialog = remember { mutableStateOf(false) }
    // Holds the item picked for deletion; only onDismiss sets it back to null, and the next delete
    // tap overwrites it.
    val itemToDelete = remember { mutableStateOf<ItemsModel?>(null) }


    // Keyed on pageSizeReady so the lambda sees the current flag; a pull made before the page size
    // is ready does nothing.
    val onRefresh = remember(viewModel, pageSizeReady) {
        {
            if (pageSizeReady) {
                viewModel.loadItems()
            }
        }
    }

    // Refreshing follows loading, but while loading is true ItemsListView shows its spinner in
    // place of this content.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = loading,
        onRefresh = onRefresh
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
            // The search card, the list or its empty message, and the pagination row all scroll
            // together as entries of one lazy list.
            LazyColumn(
                modifier = Modifier.fillMaxSize()
            ) {
                // Search card at the top
                item {
                    SearchCard(viewModel, navController)
                }

                // Items list
                if (noResults) {
                    // When noResults is true this message is shown and the item cards are not
                    // rendered, whatever the items list holds.
                    item {
                        Text(
                            text = "No items found",
                            modifier = Modifier.padding(16.dp),
                            color = Color.Gray
                        )
                    }
                } else {
                    // Cards are identified by position, since no key is given; edit navigates with
                    // the item's ID as a string, and delete records the item and opens the dialog.
                    items(items) { item ->
                        ItemCard(
                            item = item,
                            onEdit = { navController.navigate(RouteBuilder.editItem(item.itemID.toString())) },
                            onDelete = {
                                itemToDelete.value = item
                                showDeleteDialog.value = true
                            },
                            accessLevel = accessLevel
                        )
                    }
                }

                // Pagination at the bottom
                if (totalPages > 1) {
                    // Rendered only when there is more than one page; with page 1 of 3, Previous
                    // is disabled and Next calls setPage(2).
                    item {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(8.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            TextButton(
                                onClick = { viewModel.setPage(currentPage - 1) },
                                enabled = currentPage > 1
                            ) {
                                Text("Previous")
                            }
                            // currentPage is shown as is, so the bounds checks on either side
                            // treat pages as starting at 1.
                            Text("Page $currentPage of $totalPages", fontSize = 14.sp)
                            TextButton(
                                onClick = { viewModel.setPage(currentPage + 1) },
                                enabled = currentPage < totalPages
                            ) {
                                Text("Next")
                            }
                        }
                    }
                }
            }

            PullRefreshIndicator(
                refreshing = loading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )

            // Show delete confirmation dialog if needed
            if (showDeleteDialog.value && itemToDelete.value != null) {

                // The outer check guarantees itemToDelete is non-null here, so the name is always
                // present in the message.
                val deleteMessage = "Are you sure you want to delete \"${itemToDelete.value?.name}\"?"

                // Closing the dialog also clears the selected item, so a later delete starts from
                // a clean state.
                val onDismiss = remember {
                    {
                        showDeleteDialog.value = false
                        itemToDelete.value = null
                    }
                }

                // itemToDelete is read when the lambda runs rather than when it is remembered, so
                // it always acts on the item the dialog currently shows.
                val onConfirm = remember(viewModel, refreshTrigger, toastViewModel) {
                    {
                        // The page check reads the items as they are when onSuccess runs; on page
                        // 3 with one item listed it calls setPage(2), and otherwise it bumps
                        // refreshTrigger so the parent effect reloads. Both paths hide the dialog
                        // and show the message as a toast.
                        itemToDelete.value?.let { item ->
                            viewModel.deleteItem(
                                itemID = item.itemID,
                                onSuccess = { message ->
                                    // Check if we need to adjust the page after deletion
                                    // This prevents us from being on a non-existent page after deleting the last item
                                    if (viewModel.items.value.size == 1 && viewModel.currentPage.value > 1) {
                                        // We just deleted the last item on the page, go back to the previous page
                                        viewModel.setPage(viewModel.currentPage.value - 1)
                                    } else {
                                        // Otherwise just refresh the current page
                                        refreshTrigger.value += 1
                                    }
                                    showDeleteDialog.value = false
                                    toastViewModel.showToast(message, ToastType.Success)
                                },
                                onError = { errorMessage ->
                                    showDeleteDialog.value = false
                                    toastViewModel.showToast(errorMessage, ToastType.Error)
                                }
                            )
                        }
                    }
                }

                // visible is fixed at true because the surrounding if already decides whether the
                // dialog exists.
                DeleteConfirmDialog(
                    visible = true,
                    title = "Delete Item",
                    message = deleteMessage,
                    onDismiss = onDismiss,
                    onConfirm = onConfirm,
                    confirmText = "Delete",
                    cancelText = "Cancel",
                    loadingText = "Deleting..."
                )

            }
        }
    }

    // The toast host lives in this content, so toasts are not drawn while ItemsListView shows the
    // loading spinner.
    val toasts = toastViewModel.toasts
    // Toasts are dismissed by their index in the toast view model's list.
    val onToastDismiss = remember(toastViewModel) {
        { index: Int ->
            toastViewModel.dismissToast(index)
        }
    }

    ToastHost(
        toasts = toasts,
        onDismiss = onToastDismiss
    )

}

/**
 * Binds the shared search card to the view model's search text, total count and load actions, and
 * adds a button that opens the create screen.
 */
@Composable
internal fun SearchCard(viewModel: ItemsViewModel, navController: NavController) {
    val totalCount by viewModel.totalCount.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    // The results label is built from the total count, not from the number of items on the current
    // page.
    val resultsLabel = PublicFunctions.pluralizeLabel(totalCount, "Item")

    // The text shown comes straight from viewModel.searchValue, and each keystroke writes back to
    // it, so the view model holds the only copy.
    val searchTextValue = viewModel.searchValue.value

    val onSearchTextValueChange = remember(viewModel) {
        { newValue: String -> viewModel.searchValue.value = newValue }
    }

    // A search started before the page size is ready is ignored.
    val onSearch = remember(viewModel, pageSizeReady) {
        {
            if (pageSizeReady) viewModel.searchItems()
        }
    }

    // The text is cleared even when the page size is not ready; only the reload of the unfiltered
    // list depends on readiness.
    val onClear = remember(viewModel, pageSizeReady) {
        {
            viewModel.searchValue.value = ""
            if (pageSizeReady) viewModel.loadItems()
        }
    }

    // Remembered per NavController so the same lambda instance is passed across recompositions.
    val onAdd = remember(navController) {
        { navController.navigate(RouteBuilder.createItem()) }
    }


    BasicSearchCard(
        resultsLabel = resultsLabel,
        searchTextValue = searchTextValue,
        onSearchTextValueChange = onSearchTextValueChange,
        showAddButton = true,
        onSearch = onSearch,
        onClear = onClear,
        onAdd = onAdd
    )

}


/**
 * Shows one item's name, description, price and taxable flag; edit is always offered, while delete
 * appears only for the "Admin" level.
 */
@Composable
internal fun ItemCard(
    item: ItemsModel,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    accessLevel: String
) {
    StandardCard(
        titleContent = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Item name, truncated to a single line
                Text(
                    item.name,
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 8.dp),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        },
        bodyContent = {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(item.description, fontSize = 14.sp)
            }
            Spacer(modifier = Modifier.height(4.dp))
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The formatting of the price is left to PublicFunctions.formatCurrency.
                Text(PublicFunctions.formatCurrency(item.price), fontSize = 14.sp)
            }
            Spacer(modifier = Modifier.height(4.dp))

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text("Taxable?: ",fontSize = 14.sp)
                // The taxable boolean is shown through convertYesNoFromBool next to its label.
                Text(PublicFunctions.convertYesNoFromBool(item.taxable), fontSize = 14.sp, fontWeight = FontWeight.Normal)
            }
        },
        actionsContent = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The edit action is shown whatever the access level is.
                IconButton(onClick = onEdit, modifier = Modifier.size(32.dp)) {
                    Icon(imageVector = Icons.Default.Edit, contentDescription = "Edit")
                }

                // The match is exact and case-sensitive, so the empty starting level, or any other
                // spelling, hides the delete button.
                if (accessLevel == "Admin") {
                    Spacer(modifier = Modifier.width(4.dp))
                    IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
                        Icon(imageVector = Icons.Default.Delete, contentDescription = "Delete")
                    }
                }
            }
        }
    )
}
