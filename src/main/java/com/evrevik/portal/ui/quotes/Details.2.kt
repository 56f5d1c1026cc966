package com.evrevik.portal.ui.quotes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.QuoteLineModel
import com.evrevik.portal.network.CategoryService
import com.evrevik.portal.network.ItemService
import com.evrevik.portal.network.PartService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.shared.getQuoteViewOptions
import com.evrevik.portal.viewmodels.CategoriesViewModel
import com.evrevik.portal.viewmodels.ItemsViewModel
import com.evrevik.portal.viewmodels.PartsViewModel
import com.evrevik.portal.viewmodels.QuoteLinesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.factories.CategoriesViewModelFactory
import com.evrevik.portal.viewmodels.factories.ItemsViewModelFactory
import com.evrevik.portal.viewmodels.factories.PartsViewModelFactory
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun DetailsContent(
    controller: NavController,
    quoteId: Int,
    quoteNumber: String,
    quoteStatus: String,
    quoteLinesVm: QuoteLinesViewModel,
    toastVm: ToastViewModel
) {
    // A new UserPreferences object is created on every recomposition. The factories below only use
    // it the first time each ViewModel is created in this owner. After that, viewModel() returns
    // the existing instance.
    val context = LocalContext.current
    val userPreferences = UserPreferences(context)

    // ViewModels for supporting data
    val itemViewModel: ItemsViewModel = viewModel(
        factory = ItemsViewModelFactory(
            RetrofitClient.createService(ItemService::class.java),
            userPreferences
        )
    )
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

    val listState = rememberLazyListState()

    // Navigation happens only for "View Details". popUpTo("quotes") with inclusive = false keeps
    // "quotes" on the back stack beneath the view screen.
    val selectedStatus = remember { mutableStateOf("Details") }

    // Load items once
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time this composable enters the composition.
        itemViewModel.loadNonPagedItems()
    }

    // Collect state
    val quoteLinesState = quoteLinesVm.quoteLines.collectAsState()
    val items = itemViewModel.items.collectAsState()
    val categoriesState = categoriesViewModel.categories.collectAsState()
    val parts = partsViewModel.parts.collectAsState()

    // Whether the quote has no lines
    val successFlow = quoteLinesVm.noResults.collectAsState()

    // Option lists for the dropdowns and their selections
    val itemsOptions = remember { mutableStateOf(listOf("" to "Choose...")) }
    val selectedItemId = remember { mutableStateOf("") }
    // The keys recreate the derived state whenever the item list or the selected id changes. The
    // lookup compares itemID as a string with the dropdown key, so a blank or unmatched id gives
    // null.
    val selectedItem = remember(items.value, selectedItemId.value) {
        derivedStateOf { items.value.firstOrNull { it.itemID.toString() == selectedItemId.value } }
    }
    val categoryOptions = remember { mutableStateOf(listOf("" to "Choose...")) }
    val selectedPartCategory = remember { mutableStateOf("") }
    val partsOptions = remember { mutableStateOf(listOf("" to "Choose...")) }
    val selectedPartID = remember { mutableStateOf("") }

    // Estimate totals
    val subTotalState = quoteLinesVm.subTotal.collectAsState()
    val taxState = quoteLinesVm.tax.collectAsState()
    val grandTotalState = quoteLinesVm.grandTotal.collectAsState()

    // Delete confirmation state
    val showDeleteDialog = remember { mutableStateOf(false) }
    // This holds the line waiting for delete confirmation, not a line being edited.
    val editTarget = remember { mutableStateOf<QuoteLineModel?>(null) }

    // Rebuild option lists when source data changes
    LaunchedEffect(items.value, categoriesState.value, parts.value) {
        // Each option is a (key, label) pair, and the first entry has the key "" as the "nothing
        // chosen" choice. Item and part keys are the id as a string. Category keys are the name,
        // and that name is what gets passed to loadNonPagedPartsByCategory.
        itemsOptions.value = listOf("" to "Choose...") + items.value.map { it.itemID.toString() to it.name }
        categoryOptions.value = listOf("" to "Choose...") + categoriesState.value.map { it.name to it.name }
        partsOptions.value = listOf("" to "Choose...") + parts.value.map { it.partID.toString() to it.name }
    }

    // Prefill on item select and prime part categories only when the Part item is chosen
    LaunchedEffect(selectedItemId.value) {
        // Do not override when editing an existing line
        if (quoteLinesVm.editingLine.value != null) return@LaunchedEffect

        // A blank id means the item dropdown was cleared back to "Choose...".
        val idText = selectedItemId.value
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

        // This effect is keyed only on selectedItemId, so if items have not loaded yet, selItem is
        // null. In that case the else branch resets the part state and prefills nothing. The
        // effect does not run again when items arrive later.
        val selItem = selectedItem.value
        // If itemName explicitly equals "Part", load categories; otherwise prefill from the item
        if (selItem?.name == "Part") {
            // Categories are fetched only when the "Part" item is chosen, and the match is on the
            // exact name.
            categoriesViewModel.loadNonPagedCategories()
            // clear fields for user to fill
            quoteLinesVm.editPrice.value = ""
            quoteLinesVm.editQuantity.value = ""
            quoteLinesVm.editTaxable.value = false
            quoteLinesVm.editDescription.value = ""
        } else {
            // Reset parts-specific state when not Part
            selectedPartCategory.value = ""
            selectedPartID.value = ""
            partsOptions.value = listOf("" to "Choose...")

            // When no item matches, the fields are left as they were.
            val item = selectedItem.value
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
        // For any item other than "Part", this effect changes nothing. The non-Part reset happens
        // in the item-selection effect.
        val selItem = selectedItem.value
        if (selItem?.name == "Part") {
            // Both "" and "Choose..." count as no category, so the check holds whether the
            // dropdown reports the key or the label.
            if (selectedPartCategory.value.isNotBlank() && selectedPartCategory.value != "Choose...") {
                // The part id is reset after every category change. If the id was non-blank, this
                // reruns the part effect, which clears the price, quantity, taxable and
                // description fields.
                partsViewModel.loadNonPagedPartsByCategory(selectedPartCategory.value)
                // reset chosen part id when category changes
                selectedPartID.value = ""
            } else {
                selectedPartID.value = ""
                partsOptions.value = listOf("" to "Choose...")
            }
        }
    }

    // Prefill fields when a part is selected
    LaunchedEffect(selectedPartID.value) {
        val id = selectedPartID.value
        // The part is looked up in the parts currently loaded. If no part matches, the fields keep
        // their previous values.
        if (id.isNotBlank() && id != "Choose...") {
            val selectedPart = parts.value.firstOrNull { it.partID.toString() == id }
            if (selectedPart != null) {
                // Prefill defaults with quantity 1
                quoteLinesVm.editPrice.value = selectedPart.price.toString()
                quoteLinesVm.editQuantity.value = "1"
                quoteLinesVm.editTaxable.value = selectedPart.taxable
                quoteLinesVm.editDescription.value = selectedPart.description
            }
        } else {
            // clear part-specific field values if user clears selection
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
    val isSubmitting = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Pull to refresh state
    val isRefreshing = quoteLinesVm.loading.collectAsState()
    // onRefresh is remembered per view model so the lambda stays the same object across
    // recompositions.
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
            value = selectedStatus.value,
            options = getQuoteViewOptions(quoteStatus, quoteNumber),
            optionLabel = { it },
            onSelect = { selected ->
                selectedStatus.value = selected
                if (selected == "View Details") {
                    controller.navigate("quoteView/$quoteId") {
                        popUpTo("quotes") { inclusive = false }
                    }
                }
            },
            modifier = Modifier.fillMaxWidth()
        )

        // Pull-to-refresh wrapper contains the LazyColumn content
        Box(modifier = Modifier
            .fillMaxSize()
            .pullRefresh(pullRefreshState)
            .zIndex(1f)
        ) {
            // The add/edit form is item 0, which is why onEdit scrolls to index 0 to show it.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
            ) {

                // Add/edit line form
                item {
                    // The submit map is read with safe casts. A missing itemId or partId becomes
                    // null, price defaults to 0.0, quantity to 1, description to "", and taxable
                    // may be null. The request's quoteNumber field is given quoteId, not
                    // quoteNumber.
                    AddTab(
                        itemValue = selectedItemId.value,
                        itemOptions = itemsOptions.value,
                        onItemChange = { selectedItemId.value = it },
                        selectedItem = selectedItem.value,
                        categoryValue = selectedPartCategory.value,
                        categoryOptions = categoryOptions.value,
                        onCategoryChange = { selectedPartCategory.value = it },
                        partValue = selectedPartID.value,
                        partOptions = partsOptions.value,
                        onPartChange = { selectedPartID.value = it },
                        price = price,
                        quantity = qty,
                        taxable = isTaxable,
                        description = description,
                        itemError = itemError,
                        categoryError = categoryError,
                        partError = partError,
                        priceError = priceError,
                        quantityError = quantityError,
                        descriptionError = descriptionError,
                        isSubmitting = isSubmitting,
                        onSubmit = { data ->
                            // data contains: itemId, partId, price, taxable, description, quantity
                            val serviceID = data["itemId"] as? Int
                            val partID = data["partId"] as? Int // may be Int or nullable
                            val dataPrice = (data["price"] as? Number)?.toDouble() ?: 0.0
                            val taxable = data["taxable"] as? Boolean
                            val dataDescription = data["description"] as? String ?: ""
                            val dataQuantity = data["quantity"] as? Int ?: 1

                            val body = com.evrevik.portal.models.PostQuoteLineModel(
                                quoteNumber = quoteId,
                                serviceID = serviceID,
                                partID = partID,
                                description = dataDescription,
                                quantity = dataQuantity,
                                price = dataPrice,
                                taxable = taxable
                            )

                            // send to the add-quote-line flow
                            scope.launch { quoteLinesVm.addQuoteLineFromAddTab(body, toastVm) }
                        }
                    )

                }

                // When the quote has no lines, only the empty message is shown, and the totals
                // card is skipped.
                if (successFlow.value) {
                    item { EmptyData("No Estimate Items Found") }
                } else {
                    val quoteLines = quoteLinesState.value
                    // In onEdit, startEdit runs before selectedItemId changes. That way the item
                    // effect sees editingLine set and returns without overwriting the edit fields.
                    // Swapping the two calls would replace the line's values with the item
                    // defaults.
                    itemsIndexed(quoteLines) { _, line ->
                        QuoteLineCard(
                            line = line,
                            onEdit = {
                                quoteLinesVm.startEdit(line)
                                selectedItemId.value = line.serviceID?.toString() ?: ""
                                scope.launch { listState.animateScrollToItem(0) }
                            },
                            onDelete = {
                                editTarget.value = line
                                showDeleteDialog.value = true
                            }
                        )
                    }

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
                                        // A null total shows as "0.00". The first "$" is a literal
                                        // dollar sign, so 12.5 renders as "$12.50". String.format
                                        // uses the default locale, so the decimal separator can be
                                        // a comma.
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
                onDismiss = { showDeleteDialog.value = false; editTarget.value = null },
                onConfirm = {
                    val u = editTarget.value ?: return@DeleteConfirmDialog
                    scope.launch {
                        // editTarget is cleared only when the delete succeeds. On failure it keeps
                        // the line.
                        val ok = quoteLinesVm.deleteLine(u.lineNumber, toastVm)
                        if (ok) {
                            editTarget.value = null
                        }
                    }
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
    // ToastHost is placed after the Column, so toasts are drawn above the list and the dialog.
    ToastHost(
        toasts = toasts,
        onDismiss = { id -> toastVm.dismissToast(id) },
    )
}
