package com.evrevik.portal.ui.quotes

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

// Line-item form: stacks the item, category and part pickers, the price and quantity fields,
// and the taxable switch with a description field.
@Composable
private fun LineForm(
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
        // isError follows from a non-null message, so an empty error string still marks the field
        // as invalid.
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
                // Shown only when kind is exactly "Part" (case-sensitive); a null kind hides it.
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
                // The part picker depends only on the category, not on kind. A category left set
                // while kind isn't "Part" still shows it. "Choose..." is the picker's own
                // placeholder text, so it counts as no selection, the same as blank.
                FloatingLabeledDropDown(
                    selectedValue = part,
                    onValueChange = onPartChange,
                    label = "Part",
                    helperText = "Choose...",
                    options = parts,
                    isError = partError != null,
                    errorMessage = partError
                )
                // Spacers sit inside the conditional blocks so hidden pickers leave no empty gap.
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

            // Price and quantity take raw text with no parsing or filtering; the caller's error
            // strings carry any validation.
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
                // The caller owns this state; the switch only writes the new value back.
                Switch(checked = taxable.value, onCheckedChange = { taxable.value = it })
            }

            // The taxable row adds 4dp of vertical padding of its own, so this gap is 8dp rather
            // than 16dp.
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
