package com.evrevik.portal.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The security level of a note, chosen among options (getNotesOptions). The screens name the
 * value selectedValue, value or selectedOption, the change onValueChange, onOptionSelected or
 * onValueChangedEvent, and the error errorMessage, errorText or supportingText; it shows only
 * while isError is true.
 */
@Composable
fun NotesDropdownMenuBox(
    options: List<String>,
    modifier: Modifier = Modifier,
    selectedValue: String? = null,
    value: String? = null,
    selectedOption: String? = null,
    onValueChange: ((String) -> Unit)? = null,
    onOptionSelected: ((String) -> Unit)? = null,
    onValueChangedEvent: ((String) -> Unit)? = null,
    isError: Boolean = false,
    errorMessage: String? = null,
    errorText: String? = null,
    supportingText: String? = null,
) {
    FloatingLabeledDropDown(
        modifier = modifier,
        value = selectedValue ?: value ?: selectedOption ?: "",
        onValueChange = onValueChange ?: onOptionSelected ?: onValueChangedEvent ?: {},
        label = "Security",
        options = options.map { it to it },
        placeholder = "Choose...",
        isError = isError,
        errorMessage = errorMessage ?: errorText ?: supportingText
    )
}
