package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrevik.portal.ui.theme.AppThemes

/**
 * A read-only field that opens a menu of options, each a (value, label) pair: the field shows the
 * label of the option whose value is value, and a choice reports its value through
 * onValueChange. The menu is FloatingLabeledDropDownMenu's; this holds whether it is open. As with
 * FloatingLabeledTextField, errorMessage shows under the field only while isError is true.
 *
 * The screens name the parameters in other words too: value (selectedValue, selectedKey,
 * selected, selectedOption, currentValue, text), onValueChange (onValueChanged, onKeySelected,
 * onSelect, onSelectedOption), options (items, paramArray), placeholder (helperText), isError
 * (hasError, showError), errorMessage (errorText, supportingText, supportText). A labelText is
 * the label, and then label is the placeholder. isRequired is accepted and shows nothing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FloatingLabeledDropDown(
    modifier: Modifier = Modifier,
    value: String = "",
    onValueChange: ((String) -> Unit)? = null,
    label: String = "",
    options: List<Pair<String?, String?>> = emptyList(),
    placeholder: String = "",
    isError: Boolean = false,
    errorMessage: String? = null,
    @Suppress("UNUSED_PARAMETER") isRequired: Boolean = true,
    selectedValue: String? = null,
    selectedKey: String? = null,
    selected: String? = null,
    selectedOption: String? = null,
    currentValue: String? = null,
    text: String? = null,
    onValueChanged: ((String) -> Unit)? = null,
    onKeySelected: ((String) -> Unit)? = null,
    onSelect: ((String) -> Unit)? = null,
    onSelectedOption: ((String) -> Unit)? = null,
    labelText: String? = null,
    items: List<Pair<String?, String?>>? = null,
    paramArray: List<Pair<String?, String?>>? = null,
    helperText: String? = null,
    hasError: Boolean = false,
    showError: Boolean = false,
    errorText: String? = null,
    supportingText: String? = null,
    supportText: String? = null,
) {
    @Suppress("NAME_SHADOWING")
    val value = selectedValue ?: selectedKey ?: selected ?: selectedOption ?: currentValue ?: text ?: value
    @Suppress("NAME_SHADOWING")
    val onValueChange = onValueChange ?: onValueChanged ?: onKeySelected ?: onSelect ?:
        onSelectedOption ?: {}
    @Suppress("NAME_SHADOWING")
    val placeholder = helperText ?: if (labelText != null && label.isNotEmpty()) label else placeholder
    @Suppress("NAME_SHADOWING")
    val label = labelText ?: label
    // A null value or label in an option counts as empty.
    @Suppress("NAME_SHADOWING")
    val options = (items ?: paramArray ?: options).map { (v, l) -> v.orEmpty() to l.orEmpty() }
    @Suppress("NAME_SHADOWING")
    val isError = isError || hasError || showError
    @Suppress("NAME_SHADOWING")
    val errorMessage = errorMessage ?: errorText ?: supportingText ?: supportText

    val expanded = remember { mutableStateOf(false) }

    Column(modifier = modifier.fillMaxWidth()) {
        ExposedDropdownMenuBox(
            expanded = expanded.value,
            onExpandedChange = { expanded.value = it }
        ) {
            FloatingLabeledDropDownMenu(options, isError, value, label, placeholder, expanded, onValueChange)(this)
        }
        if (isError && errorMessage != null) {
            Text(
                text = errorMessage,
                modifier = Modifier.padding(start = 4.dp, top = 4.dp),
                color = AppThemes.danger,
                fontSize = 12.sp
            )
        }
    }
}
