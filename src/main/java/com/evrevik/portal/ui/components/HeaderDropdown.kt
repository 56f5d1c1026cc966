/*
 * Shows a screen title that is also a selector. The main HeaderDropdown reduces its many alias
 * parameters to one current value, one option list, one label function and one callback. It then
 * draws the current label with an arrow, and a DropdownMenu of every option. Whether the menu is
 * open is local state, not passed in. The second overload takes selected, options and label by
 * position and forwards them to the first under their main names.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The title of a screen that is also its menu: it shows the selected option, and a tap opens the
 * list of options; choosing one closes the list and reports it through onOptionSelected (the
 * screens navigate from there). optionLabel turns an option into the text shown.
 *
 * The screens name the parameters in other words too: selectedOption (selected, title,
 * selectedValue, value, selectedTab, selectedView, currentTitle, currentValue, currentView),
 * options (dropdownOptions, tabs, views, iterable), optionLabel (label, getLabel, labelOf, ... ,
 * getDisplay) and onOptionSelected (onSelect, onSelected, onValueChange, onSelectionChange,
 * onTabSelected, onViewChange, onViewSelected, onValueExposed).
 */
@Composable
fun HeaderDropdown(
    selectedOption: String? = null,
    options: List<String> = emptyList(),
    optionLabel: ((String) -> String)? = null,
    onOptionSelected: ((String) -> Unit)? = null,
    modifier: Modifier = Modifier,
    selected: String? = null,
    title: String? = null,
    selectedValue: String? = null,
    value: String? = null,
    selectedTab: String? = null,
    selectedView: String? = null,
    currentTitle: String? = null,
    currentValue: String? = null,
    currentView: String? = null,
    dropdownOptions: List<String>? = null,
    tabs: List<String>? = null,
    views: List<String>? = null,
    iterable: List<String>? = null,
    label: ((String) -> String)? = null,
    getLabel: ((String) -> String)? = null,
    labelOf: ((String) -> String)? = null,
    labelFor: ((String) -> String)? = null,
    labelSelector: ((String) -> String)? = null,
    labelProvider: ((String) -> String)? = null,
    itemLabel: ((String) -> String)? = null,
    getOptionLabel: ((String) -> String)? = null,
    getOptionText: ((String) -> String)? = null,
    getDisplayText: ((String) -> String)? = null,
    getDisplayName: ((String) -> String)? = null,
    getDisplay: ((String) -> String)? = null,
    getTabLabel: ((String) -> String)? = null,
    optionToString: ((String) -> String)? = null,
    optionToText: ((String) -> String)? = null,
    displayText: ((String) -> String)? = null,
    displayMapper: ((String) -> String)? = null,
    display: ((String) -> String)? = null,
    onSelect: ((String) -> Unit)? = null,
    onSelected: ((String) -> Unit)? = null,
    onValueChange: ((String) -> Unit)? = null,
    onSelectionChange: ((String) -> Unit)? = null,
    onTabSelected: ((String) -> Unit)? = null,
    onViewChange: ((String) -> Unit)? = null,
    onViewSelected: ((String) -> Unit)? = null,
    onValueExposed: ((String) -> Unit)? = null,
) {
    // The first non-null alias wins, and an empty string still counts as given, so title = ""
    // beats value = "Week". If none is given, the label function is applied to "".
    val current = selectedOption ?: selected ?: title ?: selectedValue ?: value ?: selectedTab ?:
        selectedView ?: currentTitle ?: currentValue ?: currentView ?: ""
    // The alias lists are checked before options, so a non-null alias replaces options even when
    // it is empty: tabs = emptyList() with options = listOf("A") shows no items.
    val choices = dropdownOptions ?: tabs ?: views ?: iterable ?: options
    // With no label function, each option is shown as the text it already is.
    val labelOfOption = optionLabel ?: label ?: getLabel ?: labelOf ?: labelFor ?: labelSelector ?:
        labelProvider ?: itemLabel ?: getOptionLabel ?: getOptionText ?: getDisplayText ?:
        getDisplayName ?: getDisplay ?: getTabLabel ?: optionToString ?: optionToText ?:
        displayText ?: displayMapper ?: display ?: { it }
    // With no callback, choosing an option only closes the menu.
    val onChoose = onOptionSelected ?: onSelect ?: onSelected ?: onValueChange ?:
        onSelectionChange ?: onTabSelected ?: onViewChange ?: onViewSelected ?: onValueExposed ?: {}

    // Remembered without a key, so the open state survives changes to the options or the current
    // value.
    var expanded by remember { mutableStateOf(false) }

    Box(modifier = modifier) {
        // The whole row, text and arrow together, is the tap target that opens the menu, and the
        // enclosing Box is what the menu anchors to.
        Row(
            modifier = Modifier
                .clickable { expanded = true }
                .padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label function receives the current value even when that value is not among the
            // choices.
            Text(
                text = labelOfOption(current),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Icon(
                imageVector = Icons.Filled.ArrowDropDown,
                contentDescription = "Choose a view",
                tint = MaterialTheme.colorScheme.primary
            )
        }
        // Dismissing from outside only closes the menu and reports nothing.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // expanded is cleared before onChoose runs, so the menu is already marked closed even
            // if the callback throws.
            choices.forEach { option ->
                DropdownMenuItem(
                    text = { Text(labelOfOption(option)) },
                    onClick = {
                        expanded = false
                        onChoose(option)
                    }
                )
            }
        }
    }
}

/**
 * The form in which a screen names selected and options and then gives the label by position.
 */
@Composable
fun HeaderDropdown(
    selected: String,
    options: List<String>,
    label: (String) -> String,
    onOptionSelected: (String) -> Unit,
    modifier: Modifier = Modifier
) = HeaderDropdown(
    selectedOption = selected, options = options, optionLabel = label,
    onOptionSelected = onOptionSelected, modifier = modifier
)
