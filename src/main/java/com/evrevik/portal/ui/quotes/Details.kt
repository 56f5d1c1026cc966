/*
 * Runs the quote details screen. QuoteDetails fetches the user's access level and the quote
 * status, points QuoteLinesViewModel at the quote and loads its lines, and shows a spinner while
 * the view model reports loading. DetailsContent connects the item, category and part view models
 * through cascading selection effects. These effects prefill edit fields that live in
 * QuoteLinesViewModel. It also lays out the header menu, the line form, the line cards, the
 * totals, the delete dialog, pull-to-refresh and toasts. addLine and saveLine check the form text,
 * report every field error through one callback, then send a LinesModel and reload the lines on
 * success.
 */
package com.evrevik.portal.ui.quotes

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import com.evrevik.portal.network.QuoteService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.UserService
import com.evrevik.portal.viewmodels.QuoteLinesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Card
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.zIndex
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.network.CategoryService
import com.evrevik.portal.network.ItemService
import com.evrevik.portal.network.PartService
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.NoResults
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.shared.getQuoteViewOptions
import com.evrevik.portal.viewmodels.CategoriesViewModel
import com.evrevik.portal.viewmodels.ItemsViewModel
import com.evrevik.portal.viewmodels.PartsViewModel
import com.evrevik.portal.viewmodels.factories.CategoriesViewModelFactory
import com.evrevik.portal.viewmodels.factories.ItemsViewModelFactory
import com.evrevik.portal.viewmodels.factories.PartsViewModelFactory
import kotlinx.coroutines.launch
import androidx.compose.runtime.MutableState
import com.evrevik.portal.models.LinesModel
import com.evrevik.portal.navigation.RouteBuilder
import kotlinx.coroutines.CoroutineScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.ui.text.style.TextOverflow
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.ui.components.StandardCard
import androidx.compose.material3.Switch
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.coroutines.cancellation.CancellationException

// Shows a loading indicator while the quote lines load, then the quote details.
@Composable
fun QuoteDetails(navController: NavController, quoteID : Int, viewModel : QuoteLinesViewModel){
    // Created with the default viewModel(), so it is scoped to the current ViewModelStoreOwner and
    // returns the same instance across recompositions. It is passed down for the toast host and
    // the delete and form callbacks.
    val toastViewModel: ToastViewModel = viewModel()
    val userService = RetrofitClient.createService(UserService::class.java)
    // Remembered so that one service instance is kept across recompositions. Only the quote
    // summary effect below uses it.
    val quoteService = remember { RetrofitClient.createService(QuoteService::class.java) }

    // Both start empty and are filled in by the effects below. Until then, the header options are
    // built from an empty access level and an empty status, and the header is rebuilt once either
    // value arrives.
    var accessLevel by remember { mutableStateOf("") }
    var quoteStatus by remember { mutableStateOf("") }

    // The same loading flow drives the Crossfade here and the pull-to-refresh indicator inside
    // DetailsContent.
    val loading by viewModel.loading.collectAsState()

    // Keyed on quoteID, so this reruns when the quote changes. If getAccessLevel throws,
    // accessLevel stays empty and the lines are still loaded.
    LaunchedEffect(quoteID) {
        try {
            accessLevel = userService.getAccessLevel()
        } catch (e: CancellationException) {
            // Rethrowing cancellation lets the effect stop when quoteID changes or the screen
            // leaves composition. Without it, the catch-all below would swallow the cancellation
            // and go on to load lines.
            throw e
        } catch (_: Exception) {}
        try {
            // loadLines takes no argument, so the parent ID must be set first for the load to
            // target this quote. A failure in either call is swallowed, and the screen shows
            // whatever the view model's flows hold.
            viewModel.setParentID(quoteID)
            viewModel.loadLines()
        } catch (_: Exception) {}
    }

    // Runs alongside the effect above, not after it. The status is taken only from a successful
    // response with a body, and a null status becomes "". A failed response or an exception leaves
    // quoteStatus unchanged.
    LaunchedEffect(quoteID) {
        try {
            val response = quoteService.getQuoteSummary(quoteID)
            if (response.isSuccessful) {
                response.body()?.let { quoteStatus = it.status ?: "" }
            }
        } catch (_: Exception) {}
    }
    // DetailsContent is composed only while loading is false. Whenever loading becomes true, the
    // spinner replaces it, and everything remembered inside DetailsContent starts fresh when it
    // returns: selections, option lists and field errors. The price, quantity, taxable and
    // description values survive because they are held by the view model.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            Box(modifier = Modifier
                .fillMaxSize(),
                contentAlignment = Alignment.Center) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = "Loading quote details...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // Status and access level arrive as plain strings, so when either effect finishes,
            // DetailsContent recomposes with the new header options.
            DetailsContent(
                navController,
                quoteID,
                quoteStatus,
                accessLevel,
                viewModel,
                toastViewModel
            )
        }
    }
}

/**
 * The opt-in covers the material pullRefresh, rememberPullRefreshState and PullRefreshIndicator
 * APIs used below.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun DetailsContent(
    controller: NavController,
    quoteId: Int,
    quoteStatus: String,
    accessLevel: String,
    quoteLinesVm: QuoteLinesViewModel,
    toastVm: ToastViewModel
) {
    val context = LocalContext.current
    // A new UserPreferences is built on every recomposition. The viewModel calls below use their
    // factories only when no instance exists yet for this owner, so later copies are not passed to
    // the existing view models.
    val userPreferences = UserPreferences(context)

    // ViewModels for supporting data
    val itemViewModel: ItemsViewModel = viewModel(
        factory = ItemsViewModelFactory(
            RetrofitClient.createService(ItemService::class.java),
            userPreferences
        )
    )
    // Categories are not loaded here. The item effect loads them only when the chosen item is
    // named "Part".
    val categoriesViewModel: CategoriesViewModel = viewModel(
        factory = CategoriesViewModelFactory(
            RetrofitClient.createService(CategoryService::class.java),
            userPreferences
        )
    )
    val partsViewModel: PartsViewModel = viewModel(
        factory = PartsViewModelFactory(
            RetrofitClient.createService(PartService::class.java),
            userPreferences
        )
    )

    // One list state is shared by the LazyColumn and every line row passed to LineItemContent.
    val listState = rememberLazyListState()

    // The chosen option is remembered, and options that name a quote page navigate to it.
    val selectedOption = remember { mutableStateOf("Details") }

    // Load items once
    LaunchedEffect(Unit) {
        // The key is Unit, so this runs once each time DetailsContent enters composition. Because
        // of the Crossfade in QuoteDetails, that includes every return from the loading spinner.
        itemViewModel.loadNonPagedItems()
    }

    // Collect state
    val quoteLinesState = quoteLinesVm.quoteLines.collectAsState()
    // Item, category and part lists feed both the option-list effect and the lookups done by the
    // selection effects.
    val items = itemViewModel.items.collectAsState()
    val categoriesState = categoriesViewModel.categories.collectAsState()
    val parts = partsViewModel.parts.collectAsState()

    // Whether the quote has no lines
    val noResults = quoteLinesVm.noResults.collectAsState()

    // Option lists for the dropdowns and their selections
    val itemsOptions = remember { mutableStateOf(listOf("" to "Choose...")) }
    // Holds an option key: an itemID as text, or "" when nothing is chosen.
    val selectedItemId = remember { mutableStateOf("") }
    // Keyed on both the item list and the chosen id, so a new derivedStateOf is built whenever
    // either changes. It yields null while the id is blank, the items have not loaded, or no item
    // matches. For example, id "7" matches only the item whose itemID is 7.
    val selectedItem = remember(items.value, selectedItemId.value) {
        derivedStateOf { items.value.firstOrNull { it.itemID.toString() == selectedItemId.value } }
    }
    // Category options use the name as their key. selectedPartCategory therefore holds a category
    // name, and that name is what loadNonPagedPartsByCategory receives.
    val categoryOptions = remember { mutableStateOf(listOf("" to "Choose...")) }
    val selectedPartCategory = remember { mutableStateOf("") }
    val partsOptions = remember { mutableStateOf(listOf("" to "Choose...")) }
    // Holds a partID as text. The part effect matches it against parts.value.
    val selectedPartID = remember { mutableStateOf("") }

    // Estimate totals
    val subTotalState = quoteLinesVm.subTotal.collectAsState()
    val taxState = quoteLinesVm.tax.collectAsState()
    val grandTotalState = quoteLinesVm.grandTotal.collectAsState()

    // Delete confirmation state
    val showDeleteDialog = remember { mutableStateOf(false) }
    // This holds the line waiting for delete confirmation.
    val lineToDelete = remember { mutableStateOf<LinesModel?>(null) }

    // Rebuild option lists when source data changes, and when a category is picked: a category's
    // parts loaded again equal the parts held, so the parts list alone would not rerun this.
    LaunchedEffect(items.value, categoriesState.value, parts.value, selectedPartCategory.value) {
        // Every list starts with the "" to "Choose..." pair, whose blank key means no selection.
        // For example, two loaded items with ids 3 and 5 give three options: "", "3" and "5".
        itemsOptions.value = listOf("" to "Choose...") + items.value.map { it.itemID.toString() to it.name }
        categoryOptions.value = listOf("" to "Choose...") + categoriesState.value.map { it.name to it.name }
        partsOptions.value = listOf("" to "Choose...") + parts.value.map { it.partID.toString() to it.name }
    }

    // Prefill on item select and prime part categories only for the Part item
    LaunchedEffect(selectedItemId.value) {
        // Do not override when editing an existing line; a Part line only gets its categories
        if (quoteLinesVm.editingLine.value != null) {
            if (selectedItem.value?.name == "Part") categoriesViewModel.loadNonPagedCategories()
            return@LaunchedEffect
        }

        // Keyed on the id alone. selectedItem.value already matches the new id here, because
        // effects run after the composition in which the remember above was rebuilt for that id.
        val idText = selectedItemId.value
        // The "" key of the placeholder option is blank, so choosing "Choose..." takes this path.
        if (idText.isBlank()) {
            // Clear dependent selections and fields if user clears the item
            selectedPartCategory.value = ""
            selectedPartID.value = ""
            partsOptions.value = listOf("" to "Choose...")
            quoteLinesVm.editPrice.value = ""
            quoteLinesVm.editQuantity.value = ""
            quoteLinesVm.editTaxable.value = false
            quoteLinesVm.editDescription.value = ""
            return@LaunchedEffect
        }

        val selItem = selectedItem.value
        // If itemName explicitly equals "Part", load categories; otherwise prefill from the item
        if (selItem?.name == "Part") {
            // Categories are fetched only for the "Part" item (chosen here, or a Part line opened
            // for edit above), and the match is on the exact name.
            categoriesViewModel.loadNonPagedCategories()
            // clear fields for user to fill
            quoteLinesVm.editPrice.value = ""
            quoteLinesVm.editQuantity.value = ""
            quoteLinesVm.editTaxable.value = false
            quoteLinesVm.editDescription.value = ""
        } else {
            // Reset parts-specific state when not Part
            selectedPartCategory.value = ""
            // Clearing the category also hides the part picker, whose visibility in LineForm
            // depends only on the category. It also stops addLine and saveLine from treating a
            // stale category as chosen.
            selectedPartID.value = ""
            partsOptions.value = listOf("" to "Choose...")

            val item = selectedItem.value
            // The item is null when the items have not loaded or no id matches. In that case the
            // fields keep their current values.
            if (item != null) {
                // User-friendly: default qty = 1, prefill values if available
                quoteLinesVm.editPrice.value = (item.price ?: 0.0).toString()
                quoteLinesVm.editQuantity.value = (1).toString()
                quoteLinesVm.editTaxable.value = item.taxable
                quoteLinesVm.editDescription.value = item.description
            }
        }
    }

    // Load parts when category changes and Part item is selected
    LaunchedEffect(selectedPartCategory.value) {
        // Keyed on the category only; the item is read when the effect runs. For any item not
        // named "Part" the effect does nothing, because the item effect has already cleared the
        // category and part state.
        val selItem = selectedItem.value
        if (selItem?.name == "Part") {
            // Both "" and the literal "Choose..." count as no category, the same test that
            // LineForm, addLine and saveLine apply.
            if (selectedPartCategory.value.isNotBlank() && selectedPartCategory.value != "Choose...") {
                partsViewModel.loadNonPagedPartsByCategory(selectedPartCategory.value)
                // reset chosen part id when category changes
                selectedPartID.value = ""
            } else {
                // With no category there is nothing to pick from, so the part and its options
                // return to the placeholder.
                selectedPartID.value = ""
                partsOptions.value = listOf("" to "Choose...")
            }
        }
    }

    // Prefill fields when a part is selected
    LaunchedEffect(selectedPartID.value) {
        // Unlike the item effect, this one does not check editingLine. Picking a part while a line
        // is being edited overwrites that line's price, quantity, taxable flag and description.
        val id = selectedPartID.value
        if (id.isNotBlank() && id != "Choose...") {
            // The lookup uses whatever parts are held at this moment. If none matches, for example
            // because the held list belongs to another category, the fields are left as they were.
            val selectedPart = parts.value.firstOrNull { it.partID.toString() == id }
            if (selectedPart != null) {
                // Prefill defaults with quantity 1
                quoteLinesVm.editPrice.value = selectedPart.price.toString()
                quoteLinesVm.editQuantity.value = "1"
                quoteLinesVm.editTaxable.value = selectedPart.taxable
                quoteLinesVm.editDescription.value = selectedPart.description
            }
        } else if (selectedItem.value?.name == "Part") {
            // clear part-specific field values if user clears selection on a Part line
            quoteLinesVm.editPrice.value = ""
            quoteLinesVm.editQuantity.value = ""
            quoteLinesVm.editTaxable.value = false
            quoteLinesVm.editDescription.value = ""
        }
    }

    // Form fields held by the view model
    val price = quoteLinesVm.editPrice
    val qty = quoteLinesVm.editQuantity
    val isTaxable = quoteLinesVm.editTaxable
    val description = quoteLinesVm.editDescription

    // Per-field validation errors and submit state for the add form
    val itemError = remember { mutableStateOf<String?>(null) }
    val categoryError = remember { mutableStateOf<String?>(null) }
    val partError = remember { mutableStateOf<String?>(null) }
    val priceError = remember { mutableStateOf<String?>(null) }
    val quantityError = remember { mutableStateOf<String?>(null) }
    val descriptionError = remember { mutableStateOf<String?>(null) }
    // Passed to the form as adding. LineFooterButtons' isBusy disables only the Add Line button.
    val isSubmitting = remember { mutableStateOf(false) }
    // This scope is tied to DetailsContent. Coroutines launched on it, such as the delete toasts,
    // are cancelled when DetailsContent leaves composition.
    val scope = rememberCoroutineScope()

    // Pull to refresh state
    val isRefreshing = quoteLinesVm.loading.collectAsState()
    // The indicator follows the view model's loading flag rather than a local flag. It shows the
    // spinner for any load, not only one started by pulling.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isRefreshing.value,
        onRefresh = remember(quoteLinesVm) { { quoteLinesVm.loadLines() } }
    )

    // Header, scrollable content inside Box, pull indicator overlay
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // Header dropdown
        HeaderDropdown(
            value = selectedOption.value,
            options = getQuoteViewOptions(accessLevel, quoteStatus),
            optionLabel = { it },
            onSelect = { selected ->
                selectQuoteOption(quoteId, selectedOption, controller, selected)
            },
            modifier = Modifier.fillMaxWidth()
        )

        // Pull-to-refresh wrapper contains the LazyColumn content
        Box(modifier = Modifier
            .fillMaxSize()
            .pullRefresh(pullRefreshState)
            .zIndex(1f)
        ) {
            // The list holds, in order, the form, then either the empty message or the line rows
            // followed by the totals.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
            ) {

                // Add/edit line form
                item {
                    // The form item is always first and is shown even when the quote has no lines.
                    LineItemContent(
                        quoteID = quoteId,
                        price = price,
                        quantity = qty,
                        taxable = isTaxable,
                        description = description,
                        selectedItemId = selectedItemId,
                        selectedItem = selectedItem,
                        selectedCategoryName = selectedPartCategory,
                        selectedPartId = selectedPartID,
                        itemOptions = itemsOptions,
                        categoryOptions = categoryOptions,
                        partOptions = partsOptions,
                        itemError = itemError,
                        categoryError = categoryError,
                        partError = partError,
                        priceError = priceError,
                        qtyError = quantityError,
                        descriptionError = descriptionError,
                        viewModel = quoteLinesVm,
                        coroutineScope = scope,
                        toastViewModel = toastVm,
                        adding = isSubmitting
                    )
                }

                // When noResults is true, the empty message replaces both the line rows and the
                // totals card.
                if (noResults.value) {
                    item { NoResults("No Estimate Items Found") }
                } else {
                    // The list is read once per recomposition. itemsIndexed gets no key, so rows
                    // are identified by position, and each row receives the index together with
                    // the full list.
                    val quoteLines = quoteLinesState.value
                    // In onEditLine, startEditing runs before selectedItemId changes. That way the item
                    // effect sees editingLine set and returns without overwriting the edit fields.
                    // Swapping the two calls would replace the line's values with the item
                    // defaults.
                    itemsIndexed(quoteLines) { index, _ ->
                        LineItemContent(
                            index, quoteLines, quoteLinesVm, scope, listState, quoteLinesState,
                            selectedItemId, lineToDelete, showDeleteDialog
                        )
                    }

                    // The totals card comes after the last line row. The spacer after it leaves 72
                    // dp of empty space at the bottom of the list.
                    item {
                        Spacer(modifier = Modifier.height(16.dp))
                        // Estimate totals
                        Card(modifier = Modifier.padding(8.dp).fillMaxWidth()) {
                            Column(modifier = Modifier.padding(16.dp)) {
                                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                    Column(horizontalAlignment = Alignment.Start) {
                                        Text(text = "Subtotal:")
                                        Text(text = "Tax:")
                                        Text(text = "Grand Total:")
                                    }
                                    Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                        // A null total shows as "0.00". Otherwise String.format
                                        // rounds to two decimals in the default locale, so 12.5
                                        // prints as "$12.50". The first $ is literal because it is
                                        // followed by another $.
                                        Text(text = "$${subTotalState.value?.let { String.format("%.2f", it) } ?: "0.00"}")
                                        Text(text = "$${taxState.value?.let { String.format("%.2f", it) } ?: "0.00"}")
                                        Text(text = "$${grandTotalState.value?.let { String.format("%.2f", it) } ?: "0.00"}")
                                    }
                                }
                            }
                        }
                        Spacer(modifier = Modifier.height(72.dp))
                    }
                }
            }

            // Delete confirm dialog
            DeleteConfirmDialog(
                showDeleteDialog.value,
                "Delete Line",
                "Are you sure you want to delete this line?",
                onDismiss = { showDeleteDialog.value = false; lineToDelete.value = null },
                onConfirm = {
                    showDeleteDialog.value = false
                    deleteSelectedLine(lineToDelete, quoteLinesVm, scope, toastVm)
                }
            )

            // Pull-to-refresh indicator overlay
            PullRefreshIndicator(
                refreshing = isRefreshing.value,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    }

    // Toast messages
    val toasts = toastVm.toasts
    // ToastHost is emitted after the Column rather than inside the refresh Box, so toasts are not
    // part of the scrolling list.
    ToastHost(
        toasts = toasts,
        onDismiss = { id -> toastVm.dismissToast(id) },
    )
}

// The option navigation handler, and the line deletion flow with its toast callbacks.

// Remembers the chosen option and navigates to its quote route, if it has one.
internal fun selectQuoteOption(
    quoteId: Int,
    selectedOption: MutableState<String>,
    navController: NavController,
    option: String
) {
    // The selection is stored before any navigation. A string that matches no branch only changes
    // the shown value. Choosing "Details" still navigates, pushing this quote's details route
    // again.
    selectedOption.value = option
    when (option) {
        "Photos" -> navController.navigate(RouteBuilder.quotePhotos(quoteId.toString()))
        "Details" -> navController.navigate(RouteBuilder.quoteDetails(quoteId.toString()))
        "Tech List" -> navController.navigate(RouteBuilder.quoteTechList(quoteId.toString()))
        "Scope of Work" -> navController.navigate(RouteBuilder.quoteSow(quoteId.toString()))
        "Edit" -> navController.navigate(RouteBuilder.quoteEdit(quoteId.toString()))
        "View" -> navController.navigate(RouteBuilder.quoteView(quoteId.toString()))
        "Notes" -> navController.navigate(RouteBuilder.quoteNotes(quoteId.toString()))
        "Attachments" -> navController.navigate(RouteBuilder.quoteAttachments(quoteId.toString()))
    }
}

// Deletes the selected line, reports the outcome as a toast, and closes the modal.
private fun deleteSelectedLine(
    selectedLine: MutableState<LinesModel?>,
    viewModel: QuoteLinesViewModel,
    scope: CoroutineScope,
    toastViewModel: ToastViewModel
) {
    // The selected line is read once here; when it is null no line is selected, so nothing is
    // deleted and only the reset below runs.
    selectedLine.value?.let { lineModel ->
        viewModel.deleteLine(
            lineID = lineModel.lineID,
            onSuccess = {
                scope.launch {
                    // The toast helpers run inside scope.launch, so they are dropped if
                    // DetailsContent has already left composition when deleteLine reports back.
                    showDeleteSuccessToast(toastViewModel)
                }
            },
            onError = { error ->
                scope.launch {
                    // The error value from deleteLine is passed through to the error toast
                    // unchanged.
                    showDeleteErrorToast(toastViewModel, error)
                }
            }
        )
    }
    // Cleared straight after deleteLine is called, without waiting for its result. The line ID was
    // already read, so clearing does not change the request.
    selectedLine.value = null
}

// Card that shows one quote line, with its description, price figures and move, edit and delete buttons.
@Composable
internal fun LineCard(
    line: LinesModel,
    index: Int,
    totalCount: Int,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    // The server's tax and total for the line, at the site's tax rate on the whole line (price
    // times quantity).
    val lineTax = line.lineTax
    val lineTotal = line.lineTotal
    // For example, with totalCount 3, index 0 cannot move up and index 2 cannot move down. A
    // single line has both arrows disabled.
    val canMoveUp = index > 0
    val canMoveDown = index < totalCount - 1

    // StandardCard takes three slots: the line name as title, the figures as content, and the
    // edit, delete and move buttons as actions.
    StandardCard(
        modifier = Modifier.padding(8.dp),
        title = {
            Text(
                text = line.name,
                color = Color.Gray,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        },
        content = {
            Text(
                text = line.description,
                color = Color.Gray,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(4.dp))
            Row {
                Text(
                    text = "Price: ",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal
                )
                Text(
                    text = PublicFunctions.formatCurrency(line.price),
                    color = Color.Gray
                )
            }
            Spacer(modifier = Modifier.height(4.dp))
            Row {
                Text(
                    text = "Quantity: ",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal
                )
                Text(
                    text = PublicFunctions.formatQuantity(line.quantity),
                    color = Color.Gray
                )
            }
            if (lineTax != 0.0) {
                // The tax row is shown only when lineTax is not exactly 0.0. A line with zero tax
                // shows price, quantity and total only.
                Spacer(modifier = Modifier.height(4.dp))
                Row {
                    Text(
                        text = "Tax: ",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal
                    )
                    Text(
                        text = PublicFunctions.formatCurrency(lineTax),
                        color = Color.Gray
                    )
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            Row {
                Text(
                    text = "Total: ",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal
                )
                // For taxable lines this total already includes the tax shown in the tax row.
                Text(
                    text = PublicFunctions.formatCurrency(lineTotal),
                    color = Color.Gray
                )
            }
            Spacer(modifier = Modifier.height(4.dp))
            Row {
                Text(
                    text = "Added By: ",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal
                )
                // A null addedBy is shown as "N/A".
                Text(
                    text = line.addedBy ?: "N/A",
                    color = Color.Gray
                )
            }
        },
        actions = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(
                        onClick = onEdit
                    ) {
                        Icon(
                            imageVector = Icons.Default.Edit,
                            contentDescription = "Edit"
                        )
                    }
                    IconButton(
                        onClick = onDelete
                    ) {
                        Icon(
                            imageVector = Icons.Default.Delete,
                            contentDescription = "Delete"
                        )
                    }
                }

                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Each Icon below sets its tint explicitly, so the disabled look of the arrows
                    // comes from this grey rather than from the button's content color.
                    val disabledTint = Color(0xFFB0B0B0)
                    // enabled false keeps onMoveUp from firing on the first line. canMoveDown does
                    // the same for onMoveDown on the last line.
                    IconButton(
                        onClick = onMoveUp,
                        enabled = canMoveUp
                    ) {
                        Icon(
                            imageVector = Icons.Default.KeyboardArrowUp,
                            contentDescription = "Move up",
                            tint = if (canMoveUp) MaterialTheme.colorScheme.primary else disabledTint
                        )
                    }
                    IconButton(
                        onClick = onMoveDown,
                        enabled = canMoveDown
                    ) {
                        Icon(
                            imageVector = Icons.Default.KeyboardArrowDown,
                            contentDescription = "Move down",
                            tint = if (canMoveDown) MaterialTheme.colorScheme.primary else disabledTint
                        )
                    }
                }
            }
        }
    )
}

// Line-item form: stacks the item, category and part pickers, the price and quantity fields,
// and the taxable switch with a description field.
@Composable
internal fun LineForm(
    item: String?,
    onItemChange: (String) -> Unit,

    kind: String?,

    category: String,
    onCategoryChange: (String) -> Unit,

    part: String?,
    onPartChange: (String) -> Unit,

    items: List<Pair<String, String>>,
    categories: List<Pair<String, String>>,
    parts: List<Pair<String, String>>,

    price: MutableState<String>,
    quantity: MutableState<String>,
    taxable: MutableState<Boolean>,
    description: MutableState<String>,
    itemError: String?,
    categoryError: String?,
    partError: String?,
    priceError: String?,
    quantityError: String?,
    descriptionError: String?
) {
        // The form only displays values and forwards changes. Price, quantity, taxable and
        // description are written straight into the MutableStates it is given, and the three
        // pickers report through their callbacks.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //ITEM
            FloatingLabeledDropDown(
                selectedValue = item,
                onValueChange = onItemChange,
                label = "Item",
                helperText = "Choose...",
                options = items,
                isError = itemError != null,
                errorMessage = itemError
            )
            Spacer(Modifier.height(16.dp))

            //CATEGORY: only shown for parts
            if (kind == "Part") {
                // kind is compared as an exact string, so a null or any other name hides the
                // category picker.
                FloatingLabeledDropDown(
                    selectedValue = category,
                    onValueChange = onCategoryChange,
                    label = "Category",
                    helperText = "Choose...",
                    options = categories,
                    isError = categoryError != null,
                    errorMessage = categoryError
                )
                Spacer(Modifier.height(16.dp))
            }

            //PART: shown once a category has been chosen
            if (!category.isBlank() && category != "Choose...") {
                // Visibility depends on the category alone, not on kind. In DetailsContent, the
                // item effect clears the category whenever an item not named "Part" is chosen,
                // which also hides this picker.
                FloatingLabeledDropDown(
                    selectedValue = part,
                    onValueChange = onPartChange,
                    label = "Part",
                    helperText = "Choose...",
                    options = parts,
                    isError = partError != null,
                    errorMessage = partError
                )
                Spacer(Modifier.height(16.dp))
            }

            //PRICE
            FloatingLabeledTextField(
                value = price.value,
                onValueChange = { price.value = it },
                label = "Price",
                placeholder = "0.00",
                isError = priceError != null,
                errorMessage = priceError
            )

            // The price and quantity fields accept any text. The numeric checks happen only in
            // addLine and saveLine.
            Spacer(Modifier.height(16.dp))

            //QUANTITY
            FloatingLabeledTextField(
                value = quantity.value,
                onValueChange = { quantity.value = it },
                label = "Qty",
                placeholder = "0",
                isError = quantityError != null,
                errorMessage = quantityError
            )

            Spacer(Modifier.height(16.dp))

            // TAXABLE
            Row(
                Modifier.fillMaxWidth().padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Taxable")
                // The switch writes its new value straight into the taxable state.
                Switch(checked = taxable.value, onCheckedChange = { taxable.value = it })
            }

            Spacer(Modifier.height(8.dp))

            // DESCRIPTION
            FloatingLabeledTextField(
                value = description.value,
                onValueChange = { description.value = it },
                label = "Description",
                placeholder = "Description",
                isError = descriptionError != null,
                errorMessage = descriptionError,
                maxLines = 15
            )
        }
    }

/**
 * Editing mode shows Cancel and Save; otherwise a single Add Line button is shown. isBusy disables
 * only Add Line, so Cancel and Save stay enabled while busy.
 */
@Composable
internal fun LineFooterButtons(
    isBusy: Boolean,
    isEditing: Boolean,
    onCancel: () -> Unit,
    onSave: () -> Unit,
    onAdd: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (isEditing) {
            Button(onClick = onCancel,
                shape = RoundedCornerShape(4.dp),colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary)
            ) { Text("Cancel") }

            Button(
                onClick = onSave,
                shape = RoundedCornerShape(4.dp),colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
            ) { Text("Save") }


        } else {
            Button(
                onClick = onAdd,
                enabled = !isBusy,
                shape = RoundedCornerShape(4.dp),colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
            ) { Text("Add Line") }
        }
    }
}

/**
 * Checks the form text, reports every field's error in one onErrorUpdate call, and stops if any
 * check failed. Otherwise it builds a new LinesModel with today's UTC date and sends it through
 * viewModel.addLine. For example, an empty description with price "abc" yields both messages in a
 * single call.
 */
internal fun addLine(viewModel: QuoteLinesViewModel, quoteID: String,
            selectedItemId: String,
            selectedCategoryName: String,
            selectedPartId: String,
            selectedItemName: String?, price: String, quantity: String, taxable:
            Boolean, description: String,
            onErrorUpdate: (
                itemErr: String?,
                catErr: String?,
                partErr: String?,
                priceErr: String?,
                qtyErr: String?,
                descErr: String?
            ) -> Unit,
            onSuccess: () -> Unit, onFailure: (String) -> Unit) {
    // Only blank is tested here. Later, toInt requires the id to be digits, as the itemID-based
    // item options supply.
    var itemErr = if (selectedItemId.isBlank()) "Select an item." else null
    var catErr: String? = null
    var partErr: String? = null
    var priceErr: String? = null
    var qtyErr: String? = null
    var descErr: String? = null
    var valid = true

    if (itemErr != null) valid = false

    // Category and part are required only when the item's name is exactly "Part". For any other
    // item, whatever they hold is ignored.
    if (selectedItemName == "Part") {
        if (selectedCategoryName.isBlank() || selectedCategoryName == "Choose...") {
            catErr = "Select a category."
            valid = false
        }
        if (selectedPartId.isBlank() || selectedPartId == "Choose...") {
            partErr = "Select a part."
            valid = false
        }
    }

    if (price.isBlank()) { priceErr = "Price is required."; valid = false }
    else if (price.toDoubleOrNull() == null) { priceErr = "Enter a valid price."; valid = false }
    if (quantity.isBlank()) { qtyErr = "Enter quantity."; valid = false }
    else if (quantity.toDoubleOrNull() == null) { qtyErr = "Enter a valid quantity."; valid = false }
    if (description.isBlank()) { descErr = "Enter a description."; valid = false }

    // Called even when every check passed, with all six values null, so messages from an earlier
    // attempt are cleared.
    onErrorUpdate(itemErr, catErr, partErr, priceErr, qtyErr, descErr)

    if (!valid) return

    // The date is the current calendar date in UTC, formatted as ISO yyyy-MM-dd. Near midnight it
    // can differ from the device's local date.
    val today = LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_DATE)

    // A new line is sent with id 0. A quote ID that isn't numeric becomes 0. Price and quantity
    // have passed the number checks above.
    val line = LinesModel(
        lineID = 0, parentItemID = selectedItemId.toInt(), parentID = quoteID.toIntOrNull() ?: 0,
        name = selectedItemName ?: "", description = description,
        price = price.toDoubleOrNull() ?: 0.0, quantity = quantity.toDoubleOrNull() ?: 0.0,
        taxable = taxable, addedDate = today
    )

    // On success the lines are reloaded before the caller's onSuccess runs. The failure message
    // goes straight to onFailure.
    viewModel.addLine(
        line,
        onSuccess = {viewModel.loadLines(); onSuccess() },
        onError = onFailure
    )
}

/**
 * Applies the form to the line held in viewModel.editingLine. It uses the same checks and error
 * reporting as addLine, but sets addedBy to author, and on success it reloads the lines and ends
 * editing.
 */
internal fun saveLine(viewModel: QuoteLinesViewModel,
             selectedItemId: String, selectedCategoryName: String, selectedPartId: String,
             selectedItemName: String?, author: String, price: String, quantity: String, taxable: Boolean,
             description: String,
             onErrorUpdate: (
                 itemErr: String?,
                 catErr: String?,
                 partErr: String?,
                 priceErr: String?,
                 qtyErr: String?,
                 descErr: String?
             ) -> Unit,
             onSuccess: () -> Unit, onFailure: (String) -> Unit) {
    val editing = viewModel.editingLine.value
    // With no line being edited, it fails before any check, so onErrorUpdate is not called and
    // earlier field errors stay as they were.
    if (editing == null) { onFailure("No line is being edited."); return }

    var itemErr = if (selectedItemId.isBlank()) "Select an item." else null
    var catErr: String? = null
    var partErr: String? = null
    var priceErr: String? = null
    var qtyErr: String? = null
    var descErr: String? = null
    var valid = true

    // From here on the checks and messages match addLine, so a change to one should be mirrored in
    // the other.
    if (itemErr != null) valid = false

    if (selectedItemName == "Part") {
        if (selectedCategoryName.isBlank() || selectedCategoryName == "Choose...") {
            catErr = "Select a category."
            valid = false
        }
        if (selectedPartId.isBlank() || selectedPartId == "Choose...") {
            partErr = "Select a part."
            valid = false
        }
    }

    if (price.isBlank()) { priceErr = "Price is required."; valid = false }
    else if (price.toDoubleOrNull() == null) { priceErr = "Enter a valid price."; valid = false }
    if (quantity.isBlank()) { qtyErr = "Enter quantity."; valid = false }
    else if (quantity.toDoubleOrNull() == null) { qtyErr = "Enter a valid quantity."; valid = false }
    if (description.isBlank()) { descErr = "Enter a description."; valid = false }

    // Called even when every check passed, with all six values null, so messages from an earlier
    // attempt are cleared.
    onErrorUpdate(itemErr, catErr, partErr, priceErr, qtyErr, descErr)

    if (!valid) return

    // copy keeps the edited line's lineID, parentID and addedDate. Category and part are checked but
    // not stored.
    val updated = editing.copy(
        parentItemID = selectedItemId.toInt(), name = selectedItemName ?: "",
        description = description, price = price.toDoubleOrNull() ?: 0.0,
        quantity = quantity.toDoubleOrNull() ?: 0.0, taxable = taxable, addedBy = author
    )

    // On success the order is reload, then stopEditing, then the caller's onSuccess, so
    // editingLine is already null by the time the caller's callback runs.
    viewModel.updateLine(
        updated,
        onSuccess = { viewModel.loadLines(); viewModel.stopEditing(); onSuccess() },
        onError = onFailure
    )
}
