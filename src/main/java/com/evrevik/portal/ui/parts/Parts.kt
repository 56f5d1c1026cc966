/*
 * Shows a paged, filterable list of parts with search, category filter, pull-to-refresh, edit
 * navigation and admin-only delete. PartsListView gates loading on the view model's page-size
 * readiness and swaps between a spinner and PartsListContent based on the loading flow.
 * PartsListContent builds the lazy list from SearchCard, one PartCard per part and a pagination
 * footer, and runs the delete dialog. After a successful delete it bumps a refresh counter owned
 * by PartsListView, which re-runs the load effect. reloadParts is the shared reload path: it picks
 * one of four view model loads from the selected category and the search text.
 */
package com.evrevik.portal.ui.parts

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
import androidx.compose.runtime.setValue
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
import com.evrevik.portal.models.PartsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.DeleteIcon
import com.evrevik.portal.ui.components.EditIcon
import com.evrevik.portal.ui.components.NoResults
import com.evrevik.portal.ui.components.PartsSearchCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.CategoriesViewModel
import com.evrevik.portal.viewmodels.PartsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * Parts list screen: loads the user's access level and the parts once the page size is ready,
 * and shows a spinner while loading.
 */
@Composable
fun PartsListView(
    navController: NavController,
    viewModel: PartsViewModel,
    categoriesViewModel: CategoriesViewModel,
    userViewModel: UserViewModel
) {
    // Starts empty, so the delete button stays hidden until getAccessLevel's callback writes a
    // level back and triggers recomposition.
    var accessLevel by remember { mutableStateOf<String>("") }

    // Subscribe to StateFlows
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    // While this is true the whole content, search card included, is swapped out for the spinner,
    // so state remembered inside PartsListContent starts over when it returns; the toast view
    // model comes from viewModel() and is scoped to the owner rather than the composition.
    val loading by viewModel.loading.collectAsState()

    // Incremented after a delete to re-run the initial load
    val refreshTrigger = remember { mutableIntStateOf(0) }

    // Load access level and parts once the page size is ready
    LaunchedEffect(refreshTrigger.intValue, pageSizeReady) {
        // The effect re-runs whenever either key changes, so a page size that becomes ready or a
        // delete that bumps the trigger both reload; while the page size is not ready nothing is
        // requested.
        if (pageSizeReady) {
            try {
                // The level arrives through a callback that writes the state above, so it may land
                // after the parts load has started.
                userViewModel.getAccessLevel { level -> accessLevel = level }
                // Uses the same four-way choice as pull-to-refresh, so a reload after a delete
                // keeps the active category and search text.
                reloadParts(viewModel, categoriesViewModel)
            } catch (e: Exception) {
                // Failures are ignored
            }
        }
    }

    // Crossfade for smooth transition between loading and content
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            // Center a spinner while loading
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // The spinner sits 8dp above its label and the pair is centred on the full screen.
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
                        text = "Loading parts...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // Call the content composable when not loading
            PartsListContent(
                navController = navController,
                viewModel = viewModel,
                categoriesViewModel = categoriesViewModel,
                accessLevel = accessLevel,
                refreshTrigger = refreshTrigger
            )
        }
    }
}
/**
 * Renders the list once loading has finished; refreshTrigger belongs to PartsListView and is only
 * written here, after a successful delete.
 */
@Composable
private fun PartsListContent(
    navController: NavController,
    viewModel: PartsViewModel,
    categoriesViewModel: CategoriesViewModel,
    accessLevel: String,
    refreshTrigger: MutableState<Int>
) {
    // State for delete dialog visibility
    var showDeleteDialog by remember { mutableStateOf(false) }
    // The dialog needs both this part and showDeleteDialog to appear; cancelling clears both.
    var partToDelete by remember { mutableStateOf<PartsModel?>(null) }

    // Create ToastViewModel for this specific screen
    val toastViewModel: ToastViewModel = viewModel()
    // Subscribe to StateFlows
    val parts by viewModel.parts.collectAsState()
    val currentPage by viewModel.currentPage.collectAsState()
    // When totalPages is 1 or less no footer is added at all.
    val totalPages by viewModel.totalPages.collectAsState()
    val noResults by viewModel.noResults.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // Create onRefresh lambda for pull-to-refresh
    val onRefresh = remember(viewModel, categoriesViewModel, pageSizeReady) {
        {
            // Pull-to-refresh does nothing until the page size is ready. It reloads using the
            // active category and search text.
            if (pageSizeReady) {
                // pageSizeReady is a remember key, so this lambda is rebuilt when readiness flips
                // instead of keeping the false value it was first created with.
                reloadParts(viewModel, categoriesViewModel)
            }
        }
    }

    // Pull-to-refresh state
    val pullRefreshState = rememberPullRefreshState(
        refreshing = loading,
        onRefresh = onRefresh
    )

    // Main layout container
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Box container for PullRefreshIndicator
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopStart
        ) {
            // Main LazyColumn containing all content
            LazyColumn(
                modifier = Modifier.fillMaxSize()
            ) {
                // Search card
                item {
                    // As the first lazy item the search card scrolls with the parts instead of
                    // staying pinned.
                    SearchCard(
                        viewModel = viewModel,
                        categoriesViewModel = categoriesViewModel,
                        navController = navController
                    )
                }

                // Parts list
                if (noResults) {
                    // When noResults is set this single placeholder replaces every row, whatever
                    // parts currently holds.
                    item {
                        NoResults()
                    }
                } else {
                    // Both callbacks index into the parts list captured by this composition when
                    // they are clicked.
                    items(parts.size) { index ->
                        PartCard(
                            part = parts[index],
                            onEdit = {
                                val part = parts[index]
                                navController.navigate(
                                    RouteBuilder.editPart(
                                        part.partID.toString()
                                    )
                                )
                            },
                            onDelete = {
                                partToDelete = parts[index]
                                showDeleteDialog = true
                            },
                            accessLevel = accessLevel
                        )
                    }
                }

                // Pagination (only if multiple pages)
                if (totalPages > 1) {
                    // The footer is the last lazy item, so it is only reached after scrolling past
                    // every card.
                    item {
                        PartsListFooter(
                            viewModel = viewModel,
                            currentPage = currentPage,
                            totalPages = totalPages
                        )
                    }
                }
            }

            // PullRefreshIndicator
            PullRefreshIndicator(
                refreshing = loading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )

            // Delete Dialog
            if (showDeleteDialog && partToDelete != null) {
                // show is fixed to true because the surrounding if already decides visibility; the
                // three trailing positional strings compile only because every named argument
                // before them is in its declared position.
                DeleteConfirmDialog(
                    show = true,
                    title = "Delete Part",
                    description = "Are you sure you want to delete \"${partToDelete?.name}\"?",
                    onDismiss = {
                        showDeleteDialog = false
                        partToDelete = null
                    },
                    onDelete = remember(viewModel, refreshTrigger, toastViewModel) {
                        {
                            // If partToDelete has been cleared by the time the button fires,
                            // nothing is sent.
                            partToDelete?.let { part ->
                                viewModel.deletePart(
                                    part.partID,
                                    onSuccess = { message ->
                                        // Trigger a reload of the list
                                        refreshTrigger.value += 1
                                        // Close dialog
                                        showDeleteDialog = false
                                        // Show success toast
                                        toastViewModel.showToast(message, ToastType.Success)
                                    },
                                    onError = { error ->
                                        // Close dialog
                                        showDeleteDialog = false
                                        // Show error toast
                                        toastViewModel.showToast(error, ToastType.Error)
                                    }
                                )
                            }
                        }
                    },
                    "Delete",
                    "Cancel",
                    "Deleting..."
                )
            }
        }
    }
    // ToastHost to display toasts
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = remember(toastViewModel) {
            { index: Int -> toastViewModel.dismissToast(index) }
        }
    )
}

/**
 * Reads the current .value of each flow instead of collecting it, so it can run from the effect
 * and from the refresh lambda outside composition.
 */
private fun reloadParts(viewModel: PartsViewModel, categoriesViewModel: CategoriesViewModel) {
    // The category is checked first, so it always narrows a search: for example, category "Brakes"
    // with search "pad" calls searchPartsByCategory("Brakes"), not searchParts.
    val category = categoriesViewModel.selectedCategory.value
    // Any non-empty text counts as a search, including whitespace only.
    val hasSearch = viewModel.searchValue.value.isNotEmpty()
    when {
        // Both filters active: search inside the category by its name.
        category != null && hasSearch -> viewModel.searchPartsByCategory(category.name)
        // Category only: load that category with no search text.
        category != null -> viewModel.loadPartsByCategory(category.name)
        // Search text only: search across all parts.
        hasSearch -> viewModel.searchParts()
        else -> viewModel.loadParts()
    }
}

/**
 * Feeds the shared PartsSearchCard with labels and handlers that write the search text and
 * selected category and start the matching load on the parts view model.
 */
@Composable
internal fun SearchCard(
    viewModel: PartsViewModel,
    categoriesViewModel: CategoriesViewModel,
    navController: NavController
) {
    // Subscribe to StateFlows
    val totalCount by viewModel.totalCount.collectAsState()
    // categories supplies the dropdown options and the lookup used when a name is picked.
    val categories by categoriesViewModel.categories.collectAsState()
    // Collected here so the label and the key-up handler see the category currently in effect.
    val selectedCategory by categoriesViewModel.selectedCategory.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // Load categories once when entering the parts screen
    LaunchedEffect(Unit) {
        // Keyed on Unit, so it runs each time this lazy item enters composition, which includes
        // scrolling it back into view or returning from the loading spinner.
        categoriesViewModel.loadNonPagedCategories()
    }

    // No selected category is shown as "All", matching the first option below.
    val currentCategoryLabel = (selectedCategory?.name ?: "All")
    // "All" is prepended, so three categories give four options, the first being the sentinel that
    // clears the filter.
    val categoryOptions = remember(categories) { listOf("All") + categories.map { it.name } }
    // Built from totalCount each composition with "Part" as the singular word.
    val totalLabel = PublicFunctions.pluralizeLabel(totalCount, "Part")

    // Category selection handler - remember to avoid recreation on every recomposition
    val onCategorySelected = remember(viewModel, categoriesViewModel, categories) {
        { value: String ->
            // Reset search value to empty
            viewModel.searchValue.value = ""

            // A choice is matched by its text, so a real category literally named "All" would
            // clear the filter instead of selecting itself.
            if (value != "All") {
                // Names are matched by equality; with duplicate names the first wins, and an
                // unmatched name stores null and starts no load.
                val selectedCat = categories.firstOrNull { it.name == value }
                categoriesViewModel.setSelectedCategory(selectedCat)
                // Apply category filter when specific category chosen
                selectedCat?.name?.let { categoryName ->
                    viewModel.loadPartsByCategory(categoryName)
                }
            } else {
                // Clear category filter when "All" is selected
                categoriesViewModel.setSelectedCategory(null)
                // The search text was already cleared above, so this is an unfiltered load.
                viewModel.loadParts()
            }
        }
    }

    // Search value change handler - remember to avoid recreation
    val onSearchValueChange = remember(viewModel) {
        { value: String ->
            viewModel.searchValue.value = value
        }
    }

    // Search onKeyUp handler - remember to avoid recreation
    val onSearchKeyUp = remember(viewModel, selectedCategory, pageSizeReady) {
        {
            // Before the page size is ready a key-up does nothing, not even resetting the page.
            if (pageSizeReady) {
                // The search scope follows the selected category: null searches all parts,
                // otherwise only that category's name is sent. A new search starts at page 1.
                viewModel._currentPage.value = 1
                // selectedCategory is a remember key, so this branch sees the category chosen most
                // recently, not the one present when the lambda was first built.
                if (selectedCategory == null) {
                    // No category selected - search all parts normally
                    viewModel.searchParts()
                } else {
                    // Search within the selected category
                    viewModel.searchPartsByCategory(selectedCategory!!.name)
                }
            }
        }
    }

    // Refresh handler - remember to avoid recreation
    val onRefresh = remember(categoriesViewModel, viewModel, pageSizeReady) {
        {
            // Clearing both filters happens even when the page size is not ready; only the load
            // waits for readiness.
            categoriesViewModel.setSelectedCategory(null)
            // Leaves the search text empty so a later reloadParts takes its plain loadParts
            // branch.
            viewModel.searchValue.value = ""
            // Uses loadParts directly, since both filters were just cleared.
            if (pageSizeReady) viewModel.loadParts()
        }
    }

    // Add handler - remember to avoid recreation
    val onAdd = remember(navController) {
        { navController.navigate(RouteBuilder.createPart()) }
    }


    // Reuse shared search card composable
    PartsSearchCard(
        totalLabel = totalLabel,
        categoryValue = currentCategoryLabel,
        categoryOptions = categoryOptions,
        onCategoryChange = onCategorySelected,

        // Action parameters
        searchValue = viewModel.searchValue.value,
        onSearchValueChange = onSearchValueChange,
        onSearchKeyUp = onSearchKeyUp,
        onReset = onRefresh,
        onAdd = onAdd,
        showAdd = true
    )
}

/**
 * Draws one part; its edit and delete actions come from the caller, which decides what a click
 * does.
 */
@Composable
internal fun PartCard(
    part: PartsModel,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    accessLevel: String
) {
    // The card is laid out in three slots: title, details and action buttons.
    StandardCard(
        titleContent = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives the name all width the row has left, and a long name is cut to
                // one line with an ellipsis.
                Text(
                    text = part.name,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 8.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        },
        content = {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The description has no line limit, so long text makes the card taller.
                Text(text = part.description, fontSize = 14.sp)
            }

            Spacer(modifier = Modifier.height(4.dp))

            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // Label and value are separate Text items so only the value changes between parts.
                Text(text = "Category: ", fontSize = 14.sp)
                // The category is shown as stored on the part, not looked up from the categories
                // list.
                Text(text = part.category, fontSize = 14.sp)
            }

            Spacer(modifier = Modifier.height(4.dp))

            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // The price is shown with no leading label, unlike the other fields.
                Text(text = PublicFunctions.formatCurrency(part.price), fontSize = 14.sp)
            }

            Spacer(modifier = Modifier.height(4.dp))

            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Text(text = "Taxable?: ", fontSize = 14.sp)
                // The boolean is turned into display text by a shared helper rather than shown
                // raw.
                Text(
                    text = PublicFunctions.convertYesNoFromBool(part.taxable),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        },
        footerContent = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Edit is shown for every access level, including the empty level used before it
                // loads.
                IconButton(
                    onClick = onEdit,
                    modifier = Modifier
                        .size(32.dp)
                ) {
                    // The icon sits inside a 32dp button, smaller than the default icon button
                    // size.
                    EditIcon()
                }

                // Only show delete button for admin users
                if (accessLevel == "Admin") {
                    // The gap is added only together with the delete button, so a lone edit button
                    // has no trailing space.
                    Spacer(modifier = Modifier.width(4.dp))
                    IconButton(
                        onClick = onDelete,
                        modifier = Modifier
                            .size(32.dp)
                    ) {
                        // Reached only when accessLevel equals "Admin" exactly; any other text,
                        // including a different case, hides it.
                        DeleteIcon()
                    }
                }
            }
        }
    )
}
