package com.evrevik.portal.ui.quotes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.evrevik.portal.models.ItemsModel
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.viewmodels.QuoteLinesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Card for entering a new quote line or saving the line being edited.
 */
@Composable
internal fun LazyItemScope.LineItemContent(
    quoteID: Int,
    price: MutableState<String>,
    quantity: MutableState<String>,
    taxable: MutableState<Boolean>,
    description: MutableState<String>,
    selectedItemId: MutableState<String>,
    selectedItem: State<ItemsModel?>,
    selectedCategoryName: MutableState<String>,
    selectedPartId: MutableState<String>,
    itemOptions: MutableState<List<Pair<String, String>>>,
    categoryOptions: MutableState<List<Pair<String, String>>>,
    partOptions: MutableState<List<Pair<String, String>>>,
    itemError: MutableState<String>,
    categoryError: MutableState<String>,
    partError: MutableState<String>,
    priceError: MutableState<String>,
    qtyError: MutableState<String>,
    descriptionError: MutableState<String>,
    viewModel: QuoteLinesViewModel,
    coroutineScope: CoroutineScope,
    toastViewModel: ToastViewModel,
    adding: MutableState<Boolean>
) {
    // The footer shows the save action when viewModel.editingLine is non-null and the add action
    // otherwise. The adding flag is set before addLine and cleared on every outcome (validation
    // errors, success and error), so a rejected or failed add never leaves it set. The validation
    // callbacks take six messages in a fixed order: item, category, part, price, quantity,
    // description. Each message is copied into its field's error state. The line's description is
    // the selected item's name, or null if no item is selected. It is a separate value from
    // lineDescription, which comes from the free-text field. Toasts are started with
    // coroutineScope.launch, so the handler moves on to clearing fields without waiting for the
    // toast. Cancel and a successful save both clear the item, category and part selections and
    // the view model's price, quantity, taxable and description fields. Only cancel also calls
    // stopEditing. A successful add clears the same fields except taxable and then calls
    // loadLines.
    StandardCard (
        headerContent = { LineHeaderContent(quoteID = quoteID) },
        fieldsContent = {
            LineFieldsContent(
                price = price, quantity = quantity, taxable = taxable,
                description = description, selectedItemId = selectedItemId,
                selectedItem = selectedItem, selectedCategoryName = selectedCategoryName,
                selectedPartId = selectedPartId, itemOptions = itemOptions,
                categoryOptions = categoryOptions, partOptions = partOptions,
                itemError = itemError, categoryError = categoryError,
                partError = partError, priceError = priceError,
                qtyError = qtyError, descriptionError = descriptionError
            )
        },
        buttonContent = {
            LineFooterButtons(
                adding = adding.value, editingLine = viewModel.editingLine.value != null,
                onCancel = {
                    selectedItemId.value = ""
                    selectedCategoryName.value = ""
                    selectedPartId.value = ""
                    viewModel.editPrice.value = ""
                    viewModel.editQuantity.value = ""
                    viewModel.editTaxable.value = false
                    viewModel.editDescription.value = ""
                    viewModel.stopEditing()
                },
                onSave = {
                    saveLine(
                        viewModel = viewModel,
                        itemId = selectedItemId.value,
                        category = selectedCategoryName.value,
                        partId = selectedPartId.value,
                        description = selectedItem.value?.name,
                        author = viewModel.editAuthor.value,
                        price = price.value,
                        quantity = quantity.value,
                        taxable = taxable.value,
                        lineDescription = description.value,
                        onValidationErrors = { iE, cE, pE, prE, qE, dE ->
                            itemError.value = iE
                            categoryError.value = cE
                            partError.value = pE
                            priceError.value = prE
                            qtyError.value = qE
                            descriptionError.value = dE
                        },
                        onSuccess = {
                            coroutineScope.launch { showSavedToast(toastViewModel) }
                            selectedItemId.value = ""
                            selectedCategoryName.value = ""
                            selectedPartId.value = ""
                            viewModel.editPrice.value = ""
                            viewModel.editQuantity.value = ""
                            viewModel.editTaxable.value = false
                            viewModel.editDescription.value = ""
                        },
                        onError = { error -> coroutineScope.launch { showSaveError(toastViewModel, error) } }
                    )
                },
                onAdd = {
                    adding.value = true
                    addLine(
                        viewModel = viewModel, quoteIdStr = quoteID.toString(),
                        itemId = selectedItemId.value, category = selectedCategoryName.value,
                        partId = selectedPartId.value, description = selectedItem.value?.name,
                        price = price.value, quantity = quantity.value,
                        taxable = taxable.value, lineDescription = description.value,
                        onValidationErrors = { iE, cE, pE, prE, qE, dE ->
                            itemError.value = iE; categoryError.value = cE
                            partError.value = pE; priceError.value = prE
                            qtyError.value = qE; descriptionError.value = dE
                            adding.value = false
                        },
                        onSuccess = {
                            adding.value = false
                            coroutineScope.launch { showAddedToast(toastViewModel) }
                            viewModel.loadLines()
                            selectedItemId.value = ""; selectedCategoryName.value = ""
                            selectedPartId.value = ""; viewModel.editPrice.value = ""
                            viewModel.editQuantity.value = ""; viewModel.editDescription.value = ""
                        },
                        onError = { error ->
                            adding.value = false
                            coroutineScope.launch { showAddError(toastViewModel, error) }
                        }
                    )
                }
            )
        }
    )
}
