/*
 * Renders the editor for one work-order line as a single column of pickers, text fields and a
 * taxable switch. The item, category and part values come in as plain strings and only change
 * through the caller's callbacks, while price, qty, taxable and description are MutableState
 * objects that the fields write into directly. Each error parameter does two jobs: when it is
 * non-null, its field is flagged as in error and the string is shown as that field's message.
 * Which pickers appear depends on the current type and category values, so the layout changes
 * whenever the caller passes new ones.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField

@Composable
internal fun LineForm(
    item: String,
    onItemChange: (String) -> Unit,
    type: String,
    category: String,
    onCategoryChange: (String) -> Unit,
    part: String,
    onPartChange: (String) -> Unit,

    itemOptions: List<Pair<String, String>>,
    categoryOptions: List<Pair<String, String>>,
    partOptions: List<Pair<String, String>>,

    price: MutableState<String>,
    qty: MutableState<String>,
    taxable: MutableState<Boolean>,
    description: MutableState<String>,

    itemErr: String?,
    categoryErr: String?,
    partErr: String?,
    priceErr: String?,
    qtyErr: String?,
    descErr: String?
) {
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The item picker is always shown first, whatever the line type is.
        FloatingLabeledDropDown(
            label = "Item",
            value = item,
            onValueChange = onItemChange,
            placeholder = "Choose...",
            options = itemOptions,
            isError = itemErr != null,
            errorText = itemErr
        )
        Spacer(Modifier.height(16.dp))

        // The category picker only applies to part lines
        if (type == "Part") {
            // The type check is an exact, case-sensitive match, so a value such as "part" hides
            // this picker.
            FloatingLabeledDropDown(
                label = "Category",
                value = category,
                onValueChange = onCategoryChange,
                placeholder = "Choose...",
                options = categoryOptions,
                isError = categoryErr != null,
                errorText = categoryErr
            )
            Spacer(Modifier.height(16.dp))
        }

        // This test looks only at category, not at type, and it treats a blank value and the
        // "Choose..." placeholder text the same way. For example, type "Labor" with category ""
        // shows only item, price, qty, taxable and description.
        if (category.isNotBlank() && category != "Choose...") {
            FloatingLabeledDropDown(
                label = "Part",
                value = part,
                onValueChange = onPartChange,
                placeholder = "Choose...",
                options = partOptions,
                isError = partErr != null,
                errorText = partErr
            )
            Spacer(Modifier.height(16.dp))
        }

        // Price and qty are stored as the raw typed text, and nothing here parses or checks it;
        // any problem comes back through priceErr or qtyErr.
        FloatingLabeledTextField(
            value = price.value,
            onValueChange = { price.value = it },
            label = "Price",
            placeholder = "0.00",
            isError = priceErr != null,
            errorText = priceErr
        )

        Spacer(Modifier.height(16.dp))

        FloatingLabeledTextField(
            value = qty.value,
            onValueChange = { qty.value = it },
            label = "Qty",
            placeholder = "0",
            isError = qtyErr != null,
            errorText = qtyErr
        )

        Spacer(Modifier.height(16.dp))

        // SpaceBetween pushes the label to the left edge and the switch to the right edge across
        // the full width.
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
            Text("Taxable")
            Switch(checked = taxable.value, onCheckedChange = { taxable.value = it })
        }

        // The gap is only 8dp because the row above already adds 4dp of vertical padding.
        Spacer(Modifier.height(8.dp))

        // maxLines = 15 limits how far the description field can grow.
        FloatingLabeledTextField(
            value = description.value,
            onValueChange = { description.value = it },
            label = "Description",
            placeholder = "Description",
            isError = descErr != null,
            errorText = descErr,
            maxLines = 15
        )
    }
}
