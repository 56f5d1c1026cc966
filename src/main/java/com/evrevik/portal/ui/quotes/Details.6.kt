package com.evrevik.portal.ui.quotes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evrevik.portal.models.LinesModel
import com.evrevik.portal.viewmodels.QuoteLinesViewModel
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * While editing, this shows cancel and save buttons. Otherwise it shows a single add button that
 * is disabled while busy.
 */
@Composable
private fun LineFooterButtons(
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
            ) { }

            Button(
                onClick = onSave,
                shape = RoundedCornerShape(4.dp),colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
            ) { }


        } else {
            Button(
                onClick = onAdd,
                enabled = !isBusy,
                shape = RoundedCornerShape(4.dp),colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
            ) { }
        }
    }
}

private fun addLine(viewModel: QuoteLinesViewModel, quoteID: String,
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
    var itemErr = if (selectedItemId.isBlank()) "Select an item." else null
    var catErr: String? = null
    var partErr: String? = null
    var priceErr: String? = null
    var qtyErr: String? = null
    var descErr: String? = null
    var valid = true

    if (itemErr != null) valid = false

    // Category and part are required only when the item is "Part". The value "Choose..." counts as
    // nothing selected.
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
    if (quantity.isBlank()) { qtyErr = "Enter quantity."; valid = false }
    if (description.isBlank()) { descErr = "Enter a description."; valid = false }

    // This is called even when every check passes, so all-null values clear errors from an earlier
    // attempt.
    onErrorUpdate(itemErr, catErr, partErr, priceErr, qtyErr, descErr)

    if (!valid) return

    // The creation date is today's date in UTC, formatted by ISO_DATE as yyyy-MM-dd, so it can
    // differ from the device's local date near midnight.
    val today = LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_DATE)

    // A new line is sent with id 0. A quote ID that isn't numeric becomes 0. Price or quantity
    // text that passes the blank checks but isn't a number is stored as 0.0, so "abc" becomes 0.0.
    val line = LinesModel(
        id = 0, itemId = selectedItemId.toInt(), quoteId = quoteID.toIntOrNull() ?: 0,
        title = selectedItemName ?: "", description = description,
        price = price.toDoubleOrNull() ?: 0.0, quantity = quantity.toDoubleOrNull() ?: 0.0,
        taxable = taxable, createdAt = today
    )

    // Lines are reloaded before the caller's onSuccess runs.
    viewModel.addLine(
        line,
        onSuccess = {viewModel.loadLines(); onSuccess() },
        onFailure = onFailure
    )
}

private fun saveLine(viewModel: QuoteLinesViewModel,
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
    // If no line is being edited, this fails before validation, so field errors are left as they
    // were.
    val editing = viewModel.editingLine.value
    if (editing == null) { onFailure("No line is being edited."); return }

    var itemErr = if (selectedItemId.isBlank()) "Select an item." else null
    var catErr: String? = null
    var partErr: String? = null
    var priceErr: String? = null
    var qtyErr: String? = null
    var descErr: String? = null
    var valid = true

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
    if (quantity.isBlank()) { qtyErr = "Enter quantity."; valid = false }
    if (description.isBlank()) { descErr = "Enter a description."; valid = false }

    onErrorUpdate(itemErr, catErr, partErr, priceErr, qtyErr, descErr)

    if (!valid) return

    // copy keeps the edited line's id, quoteId and createdAt. Category and part are checked but
    // not stored.
    val updated = editing.copy(
        itemId = selectedItemId.toInt(), title = selectedItemName ?: "",
        description = description, price = price.toDoubleOrNull() ?: 0.0,
        quantity = quantity.toDoubleOrNull() ?: 0.0, taxable = taxable, author = author
    )

    // On success, lines are reloaded and editing stops before the caller is told. On failure,
    // editing stays active.
    viewModel.updateLine(
        updated,
        onSuccess = { viewModel.loadLines(); viewModel.stopEditing(); onSuccess() },
        onFailure = onFailure
    )
}
