/*
 * Builds a read-only outlined dropdown field meant to run inside an ExposedDropdownMenuBox, so the
 * factory returns a composable lambda with that box's scope as receiver instead of drawing
 * anything itself. Options are value-label pairs: the field shows the label matching the current
 * value, and the menu lists every label. The caller owns the expanded flag, which the icon reads
 * and which dismissal or a choice sets to false. A choice reaches the field only after the caller
 * passes the new value back in.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evrevik.portal.ui.theme.AppThemes
import kotlin.Pair

/**
 * The text field ignores typed input, since readOnly is set and onValueChange is empty. Its
 * PrimaryNotEditable menu anchor ties it to the surrounding box, which handles opening. For
 * example, with options [("nb","Norsk")] and value "nb" the field shows Norsk.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FloatingLabeledDropDownMenu(
    options: List<Pair<String, String>>,
    isError: Boolean,
    value: String,
    label: String,
    placeholder: String,
    expanded: MutableState<Boolean>,
    onValueChange: (String) -> Unit
): @Composable ExposedDropdownMenuBoxScope.() -> Unit = {
    val menuModifier = Modifier
        .background(MaterialTheme.colorScheme.background)

    // Show the label of the selected option, or nothing if the value is unknown
    val displayValue = options.find { it.first == value }?.second ?: ""

    OutlinedTextField(
        value = displayValue,
        onValueChange = {},
        modifier = Modifier
            .menuAnchor(MenuAnchorType.PrimaryNotEditable, true)
            .fillMaxWidth(),
        readOnly = true,
        label = { labelContent(label, isError) },
        placeholder = { placeholderContent(value, placeholder) },
        trailingIcon = { trailingIconContent(expanded) },
        isError = isError,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = MaterialTheme.colorScheme.onBackground,
            unfocusedTextColor = MaterialTheme.colorScheme.onBackground,
            disabledTextColor = AppThemes.placeholder,
            errorTextColor = MaterialTheme.colorScheme.error,
            focusedContainerColor = MaterialTheme.colorScheme.background,
            unfocusedContainerColor = MaterialTheme.colorScheme.background,
            disabledContainerColor = MaterialTheme.colorScheme.background,
            errorContainerColor = MaterialTheme.colorScheme.background,
            cursorColor = MaterialTheme.colorScheme.primary
        )
    )

    ExposedDropdownMenu(
        expanded = expanded.value,
        onDismissRequest = { expanded.value = false },
        modifier = menuModifier.padding(vertical = 0.dp)
    ) {
        // Items keep the order of the options list, and duplicate pairs appear twice.
        menuItems(options, onValueChange, expanded)
    }
}

@Composable
private fun labelContent(label: String, isError: Boolean) {
    // The label uses the error color whenever isError is true, matching the field's error styling.
    Text(
        text = label,
        color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant
    )
}

// The placeholder shows only while no value is chosen.
@Composable
private fun placeholderContent(value: String, placeholder: String) {
    // This tests the raw value, not the shown label, so a non-empty value with no matching option
    // shows neither a label nor the placeholder.
    if (value.isEmpty()) Text(text = placeholder, color = AppThemes.placeholder)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun trailingIconContent(expanded: MutableState<Boolean>) {
    // Reading expanded.value here makes the arrow recompose and flip each time the shared flag
    // changes.
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)
}

// One item per option, showing its label; choosing one reports its value and closes the menu.
@Composable
private fun menuItems(
    options: List<Pair<String, String>>,
    onValueChange: (String) -> Unit,
    expanded: MutableState<Boolean>
) {
    // The first element of each pair is passed to onValueChange, and the second is shown to the
    // user.
    options.forEach { (optionValue, optionLabel) ->
        DropdownMenuItem(
            text = { Text(optionLabel) },
            onClick = {
                onValueChange(optionValue)
                expanded.value = false
            }
        )
    }
}
