package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.LinesModel
import com.evrevik.portal.network.CategoryService
import com.evrevik.portal.network.ItemService
import com.evrevik.portal.network.PartService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.shared.getWorkOrderViewOptions
import com.evrevik.portal.viewmodels.CategoriesViewModel
import com.evrevik.portal.viewmodels.ItemsViewModel
import com.evrevik.portal.viewmodels.PartsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.WorkOrderLinesViewModel
import com.evrevik.portal.viewmodels.factories.CategoriesViewModelFactory
import com.evrevik.portal.viewmodels.factories.ItemsViewModelFactory
import com.evrevik.portal.viewmodels.factories.PartsViewModelFactory
import kotlinx.coroutines.launch

/**
 * Screen body for one work order: header switcher, line add/edit form, the list of lines with
 * totals, and delete confirmation. The edit fields themselves live in linesViewModel, so the
 * effects below and the form all write to the same shared state.
 */
@Composable
internal fun DetailsContent(
    navController: NavController,
    workOrderId: Int,
    woStatus: String,
    woType: String,
    accessLevel: String,
    linesViewModel: WorkOrderLinesViewModel,
    toastViewModel: ToastViewModel
) {
    // Create the view models with their service-backed factories
    val localContext = LocalContext.current
    val prefs = UserPreferences(localContext)
    val itemsService = RetrofitClient.createService(ItemService::class.java)
    // viewModel() returns the instance already held by the current ViewModelStoreOwner and uses
    // the factory only when none exists yet. Services and factories built on later recompositions
    // are therefore not passed into the existing view models.
    val itemsViewModel: ItemsViewModel = viewModel(factory = ItemsViewModelFactory(itemsService, prefs))
    val categoriesService = RetrofitClient.createService(CategoryService::class.java)
    val categoriesViewModel: CategoriesViewModel = viewModel(factory = CategoriesViewModelFactory(categoriesService, prefs))
    val partsService = RetrofitClient.createService(PartService::class.java)
    val partsViewModel: PartsViewModel = viewModel(factory = PartsViewModelFactory(partsService, prefs))

    val listState = rememberLazyListState()
    // Starts on "Details" because this screen is the Details side of the header dropdown.
    val headerChoice = remember { mutableStateOf("Details") }

    val linesFlowState = linesViewModel.workOrderLines.collectAsState()
    val linesState by linesFlowState
    // Data streams
    val itemsList by itemsViewModel.items.collectAsState()
    val categoriesList by categoriesViewModel.categories.collectAsState()
    val partsList by partsViewModel.parts.collectAsState()

    val noResults by linesViewModel.noResults.collectAsState()

    // Dropdown options
    val itemOptions = remember { mutableStateOf(listOf("" to "Choose...")) }
    // Track selected item id as string for comparisons (single source)
    val selectedItemValue = remember { mutableStateOf("") }
    // Selected ItemsModel looked up by the selected item id
    val selectedItemModel = remember(itemsList, selectedItemValue.value) {
        // Re-keyed on both the list and the selected id. It yields null while nothing is selected
        // (""), and also when the id is not in the loaded items yet.
        derivedStateOf {
            // Dropdown values are strings, so the id is compared as text; itemID 42 matches "42".
            itemsList.firstOrNull { it.itemID.toString() == selectedItemValue.value }
        }
    }

    val categoryOptions = remember { mutableStateOf(listOf("" to "Choose...")) }
    val selectedCategoryValue = remember { mutableStateOf("") }
    val partOptions = remember { mutableStateOf(listOf("" to "Choose...")) }
    val selectedPartValue = remember { mutableStateOf("") }

    val subTotal by linesViewModel.subTotal.collectAsState()
    val taxTotal by linesViewModel.tax.collectAsState()
    val grandTotalAmount by linesViewModel.grandTotal.collectAsState()

    // Track which line is pending delete confirmation
    val showDeleteDialog = remember { mutableStateOf(false) }
    val lineToDelete = remember { mutableStateOf<LinesModel?>(null) }

    LaunchedEffect(Unit) {
        // Load all non-paged items needed for Type dropdown
        itemsViewModel.loadNonPagedItems()
    }

    LaunchedEffect(itemsList, categoriesList, partsList, selectedCategoryValue.value) {
        // Rebuilt whenever any of the three lists or the category changes (a category's parts
        // loaded again equal the parts held, so partsList alone would not rerun this). Each list
        // starts with the "" to "Choose..." placeholder, and the effects below treat a blank value
        // as no selection.
        // Category entries use the name as both value and label, so the selected category value is
        // the name passed to loadNonPagedPartsByCategory.
        itemOptions.value = listOf("" to "Choose...") + itemsList.map { it.itemID.toString() to it.name }
        categoryOptions.value = listOf("" to "Choose...") + categoriesList.map { it.name to it.name }
        partOptions.value = listOf("" to "Choose...") + partsList.map { it.partID.toString() to it.name }
    }

    // Load categories when part type is selected
    LaunchedEffect(selectedItemValue.value) {
        // While a line is open for edit, the selection is set by EditLineAction.
        // Returning here keeps the line's loaded price, quantity and description from being
        // replaced by the item's defaults; a Part line only gets its categories.
        if (linesViewModel.editingLine.value != null) {
            if (selectedItemModel.value?.name == "Part") categoriesViewModel.loadNonPagedCategories()
            return@LaunchedEffect
        }
        val id = selectedItemValue.value
        if (id.isBlank()) {
            // No item selected: clear category/part selections and pricing fields
            selectedCategoryValue.value = ""
            selectedPartValue.value = ""
            partOptions.value = listOf("" to "Choose...")
            linesViewModel.editPrice.value = ""
            linesViewModel.editQuantity.value = ""
            linesViewModel.editTaxable.value = false
            linesViewModel.editDescription.value = ""
        } else {
            val item = selectedItemModel.value
            // The category/part step is driven only by an item whose name is exactly "Part". Any
            // other name takes the prefill branch.
            if (item?.name == "Part") {
                categoriesViewModel.loadNonPagedCategories()
                // Clear any item-driven values until a part is selected
                linesViewModel.editPrice.value = ""
                linesViewModel.editQuantity.value = ""
                linesViewModel.editTaxable.value = false
                linesViewModel.editDescription.value = ""
            } else {
                // Non-part items do not use category/part; clear them
                selectedCategoryValue.value = ""
                selectedPartValue.value = ""
                partOptions.value = listOf("" to "Choose...")
                // Prefill price, qty, taxable, description from selected item
                selectedItemModel.value?.let { itm ->
                    linesViewModel.editPrice.value = (itm.price ?: 0.0).toString()
                    // New lines default to a quantity of one.
                    linesViewModel.editQuantity.value = "1"
                    linesViewModel.editTaxable.value = itm.taxable
                    linesViewModel.editDescription.value = itm.description
                }
            }
        }
    }

    // Load parts when category is selected (only when Part is chosen as type)
    LaunchedEffect(selectedCategoryValue.value) {
        // Read at run time, not used as a key: changing the type alone does not rerun this effect.
        val item = selectedItemModel.value
        val isPart = item?.name == "Part"
        if (!isPart) return@LaunchedEffect
        val selectedCategory = selectedCategoryValue.value
        // The placeholder's value is "", so the "Choose..." check only matters if a label ever
        // arrives as the value.
        if (selectedCategory.isNotBlank() && selectedCategory != "Choose...") {
            // The load completes later. partOptions is rebuilt from the parts held now, and again
            // by the effect keyed on partsList once other parts arrive.
            partsViewModel.loadNonPagedPartsByCategory(selectedCategory)
            // Clear part selection when category changes
            selectedPartValue.value = ""
        } else {
            // Clear part selection and options when category is cleared
            selectedPartValue.value = ""
            partOptions.value = listOf("" to "Choose...")
        }
    }

    // Prefill pricing fields from the selected part
    LaunchedEffect(selectedPartValue.value) {
        val partToPrefill = selectedPartValue.value
        if (partToPrefill.isNotBlank() && partToPrefill != "Choose...") {
            // Looked up in the parts currently loaded. If the id is not present, the edit fields
            // are left as they were.
            val part = partsList.firstOrNull { it.partID.toString() == partToPrefill }
            part?.let {
                linesViewModel.editPrice.value = it.price.toString()
                linesViewModel.editQuantity.value = "1"
                linesViewModel.editTaxable.value = it.taxable
                linesViewModel.editDescription.value = it.description
            }
        } else if (selectedItemModel.value?.name == "Part") {
            // Clear pricing fields when no part is selected for a Part line
            linesViewModel.editPrice.value = ""
            linesViewModel.editQuantity.value = ""
            linesViewModel.editTaxable.value = false
            linesViewModel.editDescription.value = ""
        }
    }

    // Validation variables
    val price = linesViewModel.editPrice
    val quantity = linesViewModel.editQuantity
    val taxable = linesViewModel.editTaxable
    val description = linesViewModel.editDescription

    val priceError = remember { mutableStateOf<String?>(null) }
    val typeError = remember { mutableStateOf<String?>(null) }
    val categoryError = remember { mutableStateOf<String?>(null) }
    val partError = remember { mutableStateOf<String?>(null) }
    val quantityError = remember { mutableStateOf<String?>(null) }
    val descriptionError = remember { mutableStateOf<String?>(null) }
    val showValidation = remember { mutableStateOf(false) }

    // Coroutines launched here are cancelled when this composable leaves composition.
    val coroutineScope = androidx.compose.runtime.rememberCoroutineScope()
    // True while an added line is being sent, so Add Line can't send it twice.
    val adding = remember { mutableStateOf(false) }
    val isRefreshing by linesViewModel.loading.collectAsState()
    // The spinner follows the view model's loading flag, and a pull reloads the lines.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isRefreshing,
        onRefresh = { linesViewModel.loadLines() }
    )

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header dropdown to switch Details <-> Chat
        val options = getWorkOrderViewOptions(accessLevel, woStatus, woType)
        HeaderDropdown(
            selectedValue = headerChoice.value,
            options = options,
            labelOf = { it },
            onSelected = { selected ->
                headerChoice.value = selected
                onOptionSelected(workOrderId, headerChoice, navController, selected)
            },
            modifier = Modifier.fillMaxWidth()
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullRefreshState)
                .zIndex(1f)
        ) {
            // The line form sits in the first list item, so it scrolls together with the lines.
            LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
                item {
                    LineEntryItem(
                        workOrderId, price, quantity, taxable, description, selectedItemValue, selectedItemModel,
                        selectedCategoryValue, selectedPartValue, itemOptions, categoryOptions, partOptions,
                        typeError, categoryError, partError, priceError, quantityError, descriptionError,
                        linesViewModel, coroutineScope, toastViewModel, adding
                    )(this)
                }
                // With no results, one empty item is emitted and the totals section is not shown.
                if (noResults) {
                    item { }
                } else {
                    items(linesState.size) { index ->
                        LineItemContent(
                            linesState, linesViewModel, coroutineScope, listState, linesFlowState,
                            selectedItemValue, lineToDelete, showDeleteDialog
                        )(this, index)
                    }

                    item {
                        androidx.compose.material3.Divider(
                            modifier = Modifier.padding(vertical = 16.dp, horizontal = 24.dp),
                            color = androidx.compose.ui.graphics.Color(0xFFe0e0e0),
                            thickness = 1.dp
                        )
                        // Totals section (Subtotal, Tax, Grand Total)
                        androidx.compose.material3.Surface(
                            modifier = Modifier.fillMaxWidth(),
                            tonalElevation = 0.dp,
                        ) {
                            Column(
                                modifier = Modifier.padding(
                                    vertical = 16.dp,
                                    horizontal = 24.dp
                                ).fillMaxWidth(),
                                horizontalAlignment = Alignment.End
                            ) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    Text(
                                        text = "Subtotal",
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Bold,
                                        color = Color(0x99898989)
                                    )
                                    // "$" before "%" is not a Kotlin template, so 37.5 renders as
                                    // "$37.50". format uses the default locale, so the decimal
                                    // separator follows the device. A null amount shows "$0.00".
                                    Text(
                                        text = "$%.2f".format(subTotal ?: 0.0),
                                        fontSize = 16.sp,
                                        color = Color(0x99898989)
                                    )
                                }
                                Row(
                                    modifier = Modifier.padding(top = 8.dp)
                                        .fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    Text(
                                        text = "Tax",
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Bold,
                                        color = Color(0x99898989)
                                    )
                                    Text(
                                        text = "$%.2f".format(taxTotal ?: 0.0),
                                        fontSize = 16.sp,
                                        color = Color(0x99898989)
                                    )
                                }
                                Row(
                                    modifier = Modifier.padding(top = 8.dp)
                                        .fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {

                                    Text(
                                        text = "Grand Total",
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Bold,
                                        color = Color(0x99898989)
                                    )
                                    Text(
                                        text = "$%.2f".format(grandTotalAmount ?: 0.0),
                                        fontSize = 16.sp,
                                        color = Color(0x99898989)
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // Delete confirmation for the pending line
            DeleteConfirmDialog(
                show = showDeleteDialog.value,
                title = "Delete Line",
                message = "Are you sure you want to delete this line?",
                onDismiss = {
                    showDeleteDialog.value = false
                    lineToDelete.value = null
                },
                onConfirm = {
                    // The line is deleted and the dialog closed; handleDeleteLine clears the
                    // pending line and shows the outcome as a toast.
                    handleDeleteLine(lineToDelete, linesViewModel, coroutineScope, toastViewModel)
                    showDeleteDialog.value = false
                }
            )

            // Declared after the list inside the Box, so it draws above the lines at the top
            // centre.
            PullRefreshIndicator(
                refreshing = isRefreshing,
                state = pullRefreshState,
                modifier = Modifier
                    .align(Alignment.TopCenter)
            )
        }

    }

    // Emitted after the Column, so toasts are composed last, over the screen content.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}
