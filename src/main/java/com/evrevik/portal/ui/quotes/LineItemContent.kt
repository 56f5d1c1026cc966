/*
 * Renders the quote line screen: one card that adds or edits a line, one card per existing line,
 * and the quote title. The form card keeps no state of its own. It reads and writes the caller's
 * MutableState holders and hands add and save to addLine and saveLine. Their callbacks fill the
 * six error states, clear the selections and post toasts through the given scope. Each row card
 * turns taps into QuoteLinesViewModel calls for editing and moving, or marks its line for a delete
 * dialog.
 */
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
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.remember
import com.evrevik.portal.models.LinesModel
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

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
    itemError: MutableState<String?>,
    categoryError: MutableState<String?>,
    partError: MutableState<String?>,
    priceError: MutableState<String?>,
    qtyError: MutableState<String?>,
    descriptionError: MutableState<String?>,
    viewModel: QuoteLinesViewModel,
    coroutineScope: CoroutineScope,
    toastViewModel: ToastViewModel,
    adding: MutableState<Boolean>
) {
    // Whether the card edits or adds depends on viewModel.editingLine being non-null, and
    // adding.value marks an add in flight as busy. Cancel and a successful save both clear the
    // three selections and the view model's edit fields, and cancel then ends editing through
    // stopEditing. Add sets adding to true before calling addLine, and each of its three callbacks
    // sets it back to false, so an error, a failure or a success all release the busy state. Only
    // a successful add reloads lines. Toasts run in coroutines launched on coroutineScope, so the
    // click handlers return without waiting for them.
    StandardCard (
        headerContent = { LineHeaderContent(quoteID = quoteID) },
        fieldsContent = {
            LineForm(
                item = selectedItemId.value, onItemChange = { selectedItemId.value = it },
                kind = selectedItem.value?.name,
                category = selectedCategoryName.value, onCategoryChange = { selectedCategoryName.value = it },
                part = selectedPartId.value, onPartChange = { selectedPartId.value = it },
                items = itemOptions.value, categories = categoryOptions.value, parts = partOptions.value,
                price = price, quantity = quantity, taxable = taxable,
                description = description,
                itemError = itemError.value, categoryError = categoryError.value,
                partError = partError.value, priceError = priceError.value,
                quantityError = qtyError.value, descriptionError = descriptionError.value
            )
        },
        buttonContent = {
            LineFooterButtons(
                isBusy = adding.value, isEditing = viewModel.editingLine.value != null,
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
                        selectedItemId = selectedItemId.value,
                        selectedCategoryName = selectedCategoryName.value,
                        selectedPartId = selectedPartId.value,
                        selectedItemName = selectedItem.value?.name,
                        author = viewModel.editAuthor.value,
                        price = price.value,
                        quantity = quantity.value,
                        taxable = taxable.value,
                        description = description.value,
                        onErrorUpdate = { iE, cE, pE, prE, qE, dE ->
                            itemError.value = iE
                            categoryError.value = cE
                            partError.value = pE
                            priceError.value = prE
                            qtyError.value = qE
                            descriptionError.value = dE
                        },
                        onSuccess = {
                            coroutineScope.launch { showSuccessToast(toastViewModel, "Line saved successfully!") }
                            selectedItemId.value = ""
                            selectedCategoryName.value = ""
                            selectedPartId.value = ""
                            viewModel.editPrice.value = ""
                            viewModel.editQuantity.value = ""
                            viewModel.editTaxable.value = false
                            viewModel.editDescription.value = ""
                        },
                        onFailure = { error -> coroutineScope.launch { showErrorToast(toastViewModel, "Error saving line: $error!") } }
                    )
                },
                onAdd = {
                    adding.value = true
                    addLine(
                        viewModel = viewModel, quoteID = quoteID.toString(),
                        selectedItemId = selectedItemId.value, selectedCategoryName = selectedCategoryName.value,
                        selectedPartId = selectedPartId.value, selectedItemName = selectedItem.value?.name,
                        price = price.value, quantity = quantity.value,
                        taxable = taxable.value, description = description.value,
                        onErrorUpdate = { iE, cE, pE, prE, qE, dE ->
                            itemError.value = iE; categoryError.value = cE
                            partError.value = pE; priceError.value = prE
                            qtyError.value = qE; descriptionError.value = dE
                            adding.value = false
                        },
                        onSuccess = {
                            adding.value = false
                            coroutineScope.launch { showSuccessToast(toastViewModel, "Line added successfully!") }
                            viewModel.loadLines()
                            selectedItemId.value = ""; selectedCategoryName.value = ""
                            selectedPartId.value = ""; viewModel.editPrice.value = ""
                            viewModel.editQuantity.value = ""; viewModel.editDescription.value = ""
                        },
                        onFailure = { error ->
                            adding.value = false
                            coroutineScope.launch { showErrorToast(toastViewModel, "Error adding line: $error!") }
                        }
                    )
                }
            )
        }
    )
}

/**
 * Content for each line item in the list
 */
@Composable
internal fun LazyItemScope.LineItemContent(
    index: Int,
    items: List<LinesModel>,
    viewModel: QuoteLinesViewModel,
    coroutineScope: CoroutineScope,
    listState: LazyListState,
    lines: State<List<LinesModel>>,
    selectedItemId: MutableState<String>,
    lineToDelete: MutableState<LinesModel?>,
    showDeleteDialog: MutableState<Boolean>
) {
    // The row's line is taken from items by position, so index must lie within items.
    val item = items[index]

    // The count given to LineCard is read from lines, not items. Reading lines.value here makes
    // this row recompose whenever that state changes.
    val totalItems = lines.value.size

    // Callbacks remembered per item
    val onMoveUp = remember(viewModel, index) { MoveLineUp(viewModel, index) }

    // remember is keyed on viewModel and index, so a row that moves to another position gets new
    // handlers. For index 3, up calls moveLine(3, 2) and down calls moveLine(3, 4).
    val onMoveDown = remember(viewModel, index) { MoveLineDown(viewModel, index) }

    // Keyed on item, so the edit handler is rebuilt whenever the row shows a different line object
    // and edits the line the row currently shows.
    val onEditLine = remember(viewModel, item, coroutineScope, listState) {
        {
            viewModel.startEditing(item)
            // Copies the line's parent item into the form's item selection as a String, the type
            // the selection state holds.
            selectedItemId.value = item.parentItemID.toString()
            coroutineScope.launch {
                // Runs inside a coroutine because animateScrollToItem suspends until the scroll
                // animation ends.
                listState.animateScrollToItem(0)
            }
            // The trailing Unit makes the lambda's type () -> Unit rather than returning the Job
            // from launch, matching the other handlers passed to LineCard.
            Unit
        }
    }

    // Keyed on item only, so the state holders it writes are the ones captured in the first
    // composition for that line.
    val onDelete = remember(item) {
        {
            // The line is stored before the dialog flag is set, so the dialog already has its
            // target when it opens.
            lineToDelete.value = item
            showDeleteDialog.value = true
            Unit
        }
    }

    // Render the LineCard
    LineCard(
        line = item,
        index = index,
        totalCount = totalItems,
        onMoveUp = onMoveUp,
        onMoveDown = onMoveDown,
        onEdit = onEditLine,
        onDelete = onDelete
    )
}

/**
 * Title of the add/edit line card: the quote the line belongs to.
 */
@Composable
private fun LineHeaderContent(quoteID: Int) {
    // For quoteID 42 this shows "Quote# 42" in grey.
    Text(
        text = "Quote# $quoteID",
        color = Color.Gray,
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium
    )
}
