/*
 * Builds the footer actions of the work-order line form by turning the form's state holders into
 * three callbacks (cancel, save an edited line, add a new line) and handing them, with the adding
 * and editing flags, to LineFooterButtons. Save and add read the current field values, pass them
 * to saveLine or addLine, and route the six validation messages into the per-field error holders.
 * On success they clear the selections and the view model's edit fields and launch a toast; on
 * failure they launch an error toast. Because invoke is @Composable, it must run inside
 * composition.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.evrevik.portal.models.ItemsModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.WorkOrderLinesViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Takes state holders rather than plain values, so the callbacks read and write the same holders
 * the form fields display; woId is the only plain value and is turned into a string for addLine.
 */
internal class LineFooterContent(
    private val viewModel: WorkOrderLinesViewModel,
    private val selectedItem: State<ItemsModel?>,
    private val price: MutableState<String>,
    private val quantity: MutableState<String>,
    private val taxable: MutableState<Boolean>,
    private val description: MutableState<String>,
    private val coroutineScope: CoroutineScope,
    private val toastViewModel: ToastViewModel,
    private val woId: Int,
    private val adding: MutableState<Boolean>,
    private val selectedItemId: MutableState<String>,
    private val selectedCategoryName: MutableState<String>,
    private val selectedPartId: MutableState<String>,
    private val itemError: MutableState<String?>,
    private val categoryError: MutableState<String?>,
    private val partError: MutableState<String?>,
    private val priceError: MutableState<String?>,
    private val qtyError: MutableState<String?>,
    private val descriptionError: MutableState<String?>,
) {

    @Composable
    operator fun invoke() {
        val isAdding = adding.value
        // Edit mode is marked only by the view model holding a non-null editingLine, while
        // isAdding comes from the local flag that onAdd raises.
        val isEditing = viewModel.editingLine.value != null
        // Each callback is remembered with the holders it captures as keys.
        // Cancel is rebuilt only when the viewModel instance changes.
        val onCancel: () -> kotlin.Unit = remember(viewModel) {
            // Selections are reset to "", and the edit fields are cleared before stopEditing is
            // called.
            {
                selectedItemId.value = ""
                selectedCategoryName.value = ""
                selectedPartId.value = ""
                viewModel.editPrice.value = ""
                viewModel.editQuantity.value = ""
                viewModel.editTaxable.value = false
                viewModel.editDescription.value = ""
                viewModel.stopEditing()
            }
        }
        // Fields are read through .value inside the lambda, so a remembered callback still sends
        // what the form holds at click time, not when the callback was built.
        val onSaveEdit: () -> kotlin.Unit = remember(viewModel, selectedItem, price, quantity, taxable, description,
            coroutineScope, toastViewModel) {
            {
                // Unlike addLine, saveLine gets no work order id but does get the view model's
                // editAuthor.
                saveLine(
                    viewModel,
                    selectedItemId.value,
                    selectedCategoryName.value,
                    selectedPartId.value,
                    selectedItem.value?.name,
                    viewModel.editAuthor.value,
                    price.value,
                    quantity.value,
                    taxable.value,
                    description.value,
                    // Receives the validation messages for item, category, part, price, quantity and description
                    { itemErr, categoryErr, partErr, priceErr, qtyErr, descriptionErr ->
                        itemError.value = itemErr
                        categoryError.value = categoryErr
                        partError.value = partErr
                        priceError.value = priceErr
                        qtyError.value = qtyErr
                        descriptionError.value = descriptionErr
                    },
                    {
                        // The toast is launched on coroutineScope, so the success callback goes on
                        // to clear the fields without waiting for it.
                        coroutineScope.launch { showSuccessToast(toastViewModel, "Line saved successfully!") }
                        selectedItemId.value = ""
                        selectedCategoryName.value = ""
                        selectedPartId.value = ""
                        viewModel.editPrice.value = ""
                        viewModel.editQuantity.value = ""
                        viewModel.editTaxable.value = false
                        viewModel.editDescription.value = ""
                    },
                    { coroutineScope.launch { showErrorToast(toastViewModel, "Error saving line: $it!") } })
            }
        }
        val onAdd: () -> kotlin.Unit = remember(viewModel, woId, selectedItem, price, quantity, taxable, description,
            coroutineScope, toastViewModel) {
            {
                // Raised before addLine so the Add button is disabled at once; each of the three
                // callbacks passed to addLine lowers it again, so a rejected, failed or successful
                // add all re-enable the button.
                adding.value = true
                addLine(
                    viewModel,
                    woId.toString(),
                    selectedItemId.value,
                    selectedCategoryName.value,
                    selectedPartId.value,
                    selectedItem.value?.name,
                    price.value,
                    quantity.value,
                    taxable.value,
                    description.value,
                    { itemErr, categoryErr, partErr, priceErr, qtyErr, descriptionErr ->
                        itemError.value = itemErr
                        categoryError.value = categoryErr
                        partError.value = partErr
                        priceError.value = priceErr
                        qtyError.value = qtyErr
                        descriptionError.value = descriptionErr
                        // Validation failure must lower the flag here too, or the Add button would
                        // stay disabled after a rejected entry.
                        adding.value = false
                    },
                    {
                        adding.value = false
                        coroutineScope.launch { showSuccessToast(toastViewModel, "Line added successfully!") }
                        // After a successful add, the line list is reloaded from the view model so
                        // the new line appears.
                        viewModel.loadLines()
                        selectedItemId.value = ""
                        selectedCategoryName.value = ""
                        selectedPartId.value = ""
                        viewModel.editPrice.value = ""
                        viewModel.editQuantity.value = ""
                        viewModel.editDescription.value = ""
                    },
                    { adding.value = false; coroutineScope.launch { showErrorToast(toastViewModel, "Error adding line: $it!") } })
            }
        }
        // Positionally: Add Line is disabled while adding, and editing shows Cancel and Save.
        LineFooterButtons(isAdding, isEditing, onCancel, onSaveEdit, onAdd)
    }
}
