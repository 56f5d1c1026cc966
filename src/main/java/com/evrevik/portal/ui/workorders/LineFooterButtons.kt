/*
 * Renders the footer actions of the work-order lines section and validates and submits a new or
 * edited line through WorkOrderLinesViewModel. addLine and saveLine check the same form fields.
 * Each reports every field's error, or null, in one onErrorUpdate call and returns before any
 * view-model call if a field fails. On success the view model reloads the lines before onSuccess
 * runs, and saveLine also ends the edit.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evrevik.portal.models.LinesModel
import com.evrevik.portal.viewmodels.WorkOrderLinesViewModel
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.text.toDoubleOrNull
import kotlin.text.toIntOrNull

/**
 * Footer of the lines section: Cancel/Save while a line is being edited,
 * otherwise an "Add Line" button that is disabled while a line is being added.
 */
@Composable
internal fun LineFooterButtons(
    isBusy: Boolean,
    isEditing: Boolean,
    onCancel: () -> Unit,
    onSave: () -> Unit,
    onAdd: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // isEditing alone picks which buttons show, and isBusy only disables Add Line, so Cancel
        // and Save stay clickable while busy.
        if (isEditing) {
            Button(
                onClick = onCancel,
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary),
            ) { Text("Cancel") }
            Button(
                onClick = onSave,
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
            ) { Text("Save") }
        } else {
            // Disabled while a new line is being sent, so it can't be sent twice.
            Button(
                onClick = onAdd,
                enabled = !isBusy,
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
                shape = RoundedCornerShape(4.dp),
            ) { Text("Add Line") }
        }
    }
}

internal fun addLine(
    viewModel: WorkOrderLinesViewModel,
    woID: String,
    selectedItemId: String,
    selectedCategoryName: String,
    selectedPartId: String,
    selectedItemName: String?,
    price: String,
    quantity: String,
    taxable: Boolean,
    description: String,
    onErrorUpdate: (String?, String?, String?, String?, String?, String?) -> Unit,
    onSuccess: () -> Unit,
    onFailure: (String) -> Unit,
) {
    // Each error stays null unless its field fails; all six are passed together so a message from
    // an earlier attempt is cleared once that field is fixed.
    var errItem: String? = null
    var errCategory: String? = null
    var errPart: String? = null
    var errPrice: String? = null
    var errQty: String? = null
    var errDesc: String? = null
    var valid = true

    if (selectedItemId.isBlank()) { errItem = "Select an item."; valid = false }
    // Category and part are required only when the item name is exactly "Part", and the
    // placeholder "Choose..." counts as nothing chosen.
    if (selectedItemName == "Part") {
        if (selectedCategoryName.isBlank() || selectedCategoryName == "Choose...") { errCategory = "Select a category."; valid = false }
        if (selectedPartId.isBlank() || selectedPartId == "Choose...") { errPart = "Select a part."; valid = false }
    }
    if (price.isBlank()) { errPrice = "Price is required."; valid = false }
    else if (price.toDoubleOrNull() == null) { errPrice = "Enter a valid price."; valid = false }
    // Quantity is parsed as a Double, so a fractional value such as "1.5" passes.
    if (quantity.isBlank()) { errQty = "Enter quantity."; valid = false }
    else if (quantity.toDoubleOrNull() == null) { errQty = "Enter a valid quantity."; valid = false }
    if (description.isBlank()) { errDesc = "Enter a description."; valid = false }

    // Sent before the validity check, so a fully valid form still clears any errors on screen.
    onErrorUpdate(errItem, errCategory, errPart, errPrice, errQty, errDesc)
    if (!valid) return

    // The date is today's date in UTC, formatted as year-month-day with no time, so near midnight
    // it can differ from the local day.
    val date = LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_DATE)
    // lineID 0 marks the line as new, and parentID falls back to 0 when woID is not numeric; price
    // and quantity already parsed above, so their 0.0 fallbacks are not reached.
    val line = LinesModel(
        lineID = 0,
        parentItemID = selectedItemId.toInt(),
        parentID = woID.toIntOrNull() ?: 0,
        name = selectedItemName ?: "",
        description = description,
        price = price.toDoubleOrNull() ?: 0.0,
        quantity = quantity.toDoubleOrNull() ?: 0.0,
        taxable = taxable,
        addedDate = date
    )
    // loadLines is called before onSuccess so the list refreshes with the new line; onFailure
    // receives the view model's error text unchanged.
    viewModel.addLine(line, onSuccess = {
        viewModel.loadLines()
        onSuccess()
    }, onError = onFailure)
}

internal fun saveLine(
    viewModel: WorkOrderLinesViewModel,
    selectedItemId: String,
    selectedCategoryName: String,
    selectedPartId: String,
    selectedItemName: String?,
    author: String,
    price: String,
    quantity: String,
    taxable: Boolean,
    description: String,
    onErrorUpdate: (String?, String?, String?, String?, String?, String?) -> Unit,
    onSuccess: () -> Unit,
    onFailure: (String) -> Unit,
) {
    // With no edit in progress this fails before validation and without calling onErrorUpdate, so
    // field errors already on screen stay as they were.
    val base = viewModel.editingLine.value ?: return onFailure("No line is being edited.")

    var errItem: String? = null
    var errCategory: String? = null
    var errPart: String? = null
    var errPrice: String? = null
    var errQty: String? = null
    var errDesc: String? = null
    var valid = true

    // These are the same checks and messages as in addLine, so both paths accept the same input.
    if (selectedItemId.isBlank()) { errItem = "Select an item."; valid = false }
    if (selectedItemName == "Part") {
        if (selectedCategoryName.isBlank() || selectedCategoryName == "Choose...") { errCategory = "Select a category."; valid = false }
        if (selectedPartId.isBlank() || selectedPartId == "Choose...") { errPart = "Select a part."; valid = false }
    }
    if (price.isBlank()) { errPrice = "Price is required."; valid = false }
    else if (price.toDoubleOrNull() == null) { errPrice = "Enter a valid price."; valid = false }
    if (quantity.isBlank()) { errQty = "Enter quantity."; valid = false }
    else if (quantity.toDoubleOrNull() == null) { errQty = "Enter a valid quantity."; valid = false }
    if (description.isBlank()) { errDesc = "Enter a description."; valid = false }

    onErrorUpdate(errItem, errCategory, errPart, errPrice, errQty, errDesc)
    if (!valid) return

    // copy keeps lineID, parentID and addedDate from the edited line, so editing never moves it
    // to another order or date.
    val updated = base.copy(
        parentItemID = selectedItemId.toInt(),
        name = selectedItemName ?: "",
        description = description,
        price = price.toDoubleOrNull() ?: 0.0,
        quantity = quantity.toDoubleOrNull() ?: 0.0,
        taxable = taxable,
        addedBy = author
    )

    // stopEditing runs only after a successful update; on error the line stays in edit mode, so
    // the user can retry with the same values.
    viewModel.updateLine(updated, onSuccess = {
        viewModel.loadLines()
        viewModel.stopEditing()
        onSuccess()
    }, onError = onFailure)
}
