package com.evrevik.portal.ui.workorders

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.evrevik.portal.models.ItemsModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.WorkOrderLinesViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Footer of the line card. It builds the cancel, save-edit and add callbacks, keeps them across
 * recompositions and passes them to LineFooterButtons along with the adding and editing flags.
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
    private val selectedItemId: MutableState<String?>,
    private val selectedCategoryName: MutableState<String?>,
    private val selectedPartId: MutableState<String?>,
    private val itemError: MutableState<String?>,
    private val categoryError: MutableState<String?>,
    private val partError: MutableState<String?>,
    private val priceError: MutableState<String?>,
    private val qtyError: MutableState<String?>,
    private val descriptionError: MutableState<String?>,
) : Function3<androidx.compose.foundation.layout.ColumnScope,
        androidx.compose.runtime.Composer,
        Int,
        kotlin.Unit> {

    override fun invoke(
        columnScope: androidx.compose.foundation.layout.ColumnScope,
        composer: androidx.compose.runtime.Composer,
        i: Int
    ) {
        // The changed flags in i have 0x10 set and 0x01 clear, and the composer allows skipping,
        // so nothing changed and the previous output is reused.
        if ((i and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            // This key matches the one LazyItemContent uses when it remembers this footer.
            traceEventStart(
                730394689,
                i,
                -1,
                "com.evrevik.portal.ui.workorders.DetailsContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Details.kt:314)"
            )
        }
        // Reading the state values here ties this scope to them, so toggling adding or editingLine
        // redraws the buttons.
        val isAdding = adding.value
        val isEditing = viewModel.editingLine.value != null
        // Each callback has its own replace group with a fixed key, so its remembered slot stays
        // paired with the right callback.
        composer.startReplaceGroup(-320916251)
        val onCancel: () -> kotlin.Unit
        // Cancel is rebuilt only when the viewModel instance changes or the slot is empty on first
        // composition.
        val cancelChanged = composer.changedInstance(viewModel)
        val cancelSlot = composer.rememberedValue()
        if (cancelChanged || cancelSlot === Composer.Empty) {
            // Selections are reset to "" rather than null, and the edit fields are cleared before
            // stopEditing is called.
            val cancel: () -> kotlin.Unit = {
                selectedItemId.value = ""
                selectedCategoryName.value = ""
                selectedPartId.value = ""
                viewModel.editPrice.value = ""
                viewModel.editQuantity.value = ""
                viewModel.editTaxable.value = false
                viewModel.editDescription.value = ""
                viewModel.stopEditing()
            }
            composer.updateRememberedValue(cancel)
            onCancel = cancel
        } else {
            onCancel = cancelSlot as kotlin.jvm.functions.Function0<kotlin.Unit>
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-320895737)
        val onSaveEdit: () -> kotlin.Unit
        // Only the State holders are keys, not their contents. The lambda reads .value when it
        // runs, so a remembered copy still sees the current field contents.
        val saveChanged = composer.changedInstance(viewModel) or composer.changed(selectedItem) or
                composer.changed(price) or composer.changed(quantity) or
                composer.changed(taxable) or composer.changed(description) or
                composer.changedInstance(coroutineScope) or composer.changedInstance(toastViewModel)
        val saveSlot = composer.rememberedValue()
        if (saveChanged || saveSlot === Composer.Empty) {
            val save: () -> kotlin.Unit = {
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
                        // All six messages are overwritten on every result, so an error from an
                        // earlier attempt never remains beside a field that now passes.
                        categoryError.value = categoryErr
                        partError.value = partErr
                        priceError.value = priceErr
                        qtyError.value = qtyErr
                        descriptionError.value = descriptionErr
                    },
                    {
                        // The toast runs in its own coroutine, and the fields reset without
                        // waiting for it.
                        coroutineScope.launch { onSaveSucceeded(toastViewModel) }
                        selectedItemId.value = ""
                        selectedCategoryName.value = ""
                        selectedPartId.value = ""
                        viewModel.editPrice.value = ""
                        viewModel.editQuantity.value = ""
                        viewModel.editTaxable.value = false
                        viewModel.editDescription.value = ""
                    },
                    { coroutineScope.launch { onSaveFailed(toastViewModel, it) } })
            }
            composer.updateRememberedValue(save)
            onSaveEdit = save
        } else {
            onSaveEdit = saveSlot as kotlin.jvm.functions.Function0<kotlin.Unit>
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-320827962)
        val onAdd: () -> kotlin.Unit
        // woId is a key because it is captured as the string passed to addLine as the work-order
        // id.
        val addChanged = composer.changedInstance(viewModel) or composer.changed(woId) or
                composer.changed(selectedItem) or composer.changed(price) or
                composer.changed(quantity) or composer.changed(taxable) or
                composer.changed(description) or composer.changedInstance(coroutineScope) or
                composer.changedInstance(toastViewModel)
        val addSlot = composer.rememberedValue()
        if (addChanged || addSlot === Composer.Empty) {
            // adding goes true before addLine, and every outcome (validation, success, failure)
            // sets it false again.
            val add: () -> kotlin.Unit = {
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
                        // A validation failure also ends the add, so the button does not stay in
                        // its busy state.
                        adding.value = false
                    },
                    {
                        adding.value = false
                        coroutineScope.launch { onAddSucceeded(toastViewModel) }
                        // The lines are reloaded after a successful add so the new line appears.
                        viewModel.loadLines()
                        selectedItemId.value = ""
                        selectedCategoryName.value = ""
                        selectedPartId.value = ""
                        viewModel.editPrice.value = ""
                        viewModel.editQuantity.value = ""
                        viewModel.editDescription.value = ""
                    },
                    { adding.value = false; coroutineScope.launch { onAddFailed(toastViewModel, it) } })
            }
            composer.updateRememberedValue(add)
            onAdd = add
        } else {
            onAdd = addSlot as kotlin.jvm.functions.Function0<kotlin.Unit>
        }
        composer.endReplaceGroup()
        LineFooterButtons(isAdding, isEditing, onCancel, onSaveEdit, onAdd, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
