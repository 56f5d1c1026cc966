/*
 * Renders a search card whose dropdown, search box, extra fields and New button each appear only
 * when the matching data or callbacks are supplied. Many parameters are alternative names for the
 * same few inputs, and each group is collapsed into one value before anything is drawn. On first
 * composition, an empty selection with options available is filled by reporting the first option's
 * key through the chosen selection callback. The body stacks dropdown, search box and caller
 * fields in a Column. The action row always holds Go and Clear, plus New when both a show flag and
 * a handler are set.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Card with an optional dropdown (options/selectedOption/onOptionSelected)
 * and an optional search box (searchValue/onSearchValueChange).
 * Optionally accepts a flexible fields slot for additional input fields below the search.
 * Go, Clear and an optional New button are rendered in the action slot.
 */
@Composable
fun ReusableSearchCard(
    title: String? = null,
    options: List<Pair<String, String>> = emptyList(),
    selectedOption: String = "",
    onOptionSelected: ((String) -> Unit)? = null,
    searchValue: String = "",
    onSearchValueChange: ((String) -> Unit)? = null,
    showNewButton: Boolean = false,
    onGoClick: (() -> Unit)? = null,
    onClearClick: (() -> Unit)? = null,
    onNewClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    searchPlaceholder: String = "Enter search term",
    fields: (@Composable ColumnScope.() -> Unit)? = null,
    // The screens pass the parameters above under these names too, in the same order.
    totalCount: String? = null,
    totalCountText: String? = null,
    totalCountLabel: String? = null,
    count: String? = null,
    countLabel: String? = null,
    subtitle: String? = null,
    label: String? = null,
    entityType: String? = null,
    searchFieldOptions: List<Pair<String, String>>? = null,
    searchFields: List<Pair<String, String>>? = null,
    searchOptions: List<Pair<String, String>>? = null,
    fieldOptions: List<Pair<String, String>>? = null,
    dropdownOptions: List<Pair<String, String>>? = null,
    selectedField: String? = null,
    selectedSearchField: String? = null,
    searchField: String? = null,
    selectedCategory: String? = null,
    selectedValue: String? = null,
    onSearchFieldChange: ((String) -> Unit)? = null,
    onSearchFieldSelected: ((String) -> Unit)? = null,
    onFieldChange: ((String) -> Unit)? = null,
    onFieldSelected: ((String) -> Unit)? = null,
    onCategoryChange: ((String) -> Unit)? = null,
    searchInput: String? = null,
    onValueChange: ((String) -> Unit)? = null,
    onSearchChange: ((String) -> Unit)? = null,
    onSearchInputChange: ((String) -> Unit)? = null,
    showAddButton: Boolean = false,
    showAddEntity: Boolean = false,
    showCreateButton: Boolean = false,
    showLookupButton: Boolean = false,
    showLookupClient: Boolean = false,
    showSearchField: Boolean = false,
    showAccessLevel: Boolean = false,
    showPageSize: Boolean = false,
    canAdd: Boolean = false,
    viewBy: Boolean = false,
    isOpen: Boolean = false,
    isLoading: Boolean = false,
    onSearch: (() -> Unit)? = null,
    onSearchClick: (() -> Unit)? = null,
    onSearchRemote: (() -> Unit)? = null,
    onClear: (() -> Unit)? = null,
    onClearSearch: (() -> Unit)? = null,
    onReset: (() -> Unit)? = null,
    onResetClick: (() -> Unit)? = null,
    onResetRemote: (() -> Unit)? = null,
    onAdd: (() -> Unit)? = null,
    onAddNew: (() -> Unit)? = null,
    onAddEntity: (() -> Unit)? = null,
    onCreate: (() -> Unit)? = null,
    onCreateClick: (() -> Unit)? = null,
    onLookupClick: (() -> Unit)? = null,
    onLookupClient: (() -> Unit)? = null,
    onFabClick: (() -> Unit)? = null,
    onNavigate: (() -> Unit)? = null,
) {
    // A given synonym wins over the default; any true show flag shows the New button.
    @Suppress("NAME_SHADOWING")
    val title = title ?: totalCount ?: totalCountText ?: totalCountLabel ?: count ?: countLabel ?:
        subtitle ?: label ?: entityType
    // Alternative option lists are checked before the plain options parameter, so passing
    // searchFields together with options shows searchFields; when none are given, the result is an
    // empty list and the dropdown is hidden.
    @Suppress("NAME_SHADOWING")
    val options = searchFieldOptions ?: searchFields ?: searchOptions ?: fieldOptions ?:
        dropdownOptions ?: options
    // Synonyms come before selectedOption here too; with nothing passed, the result is the empty
    // default, which counts as blank for preselection.
    @Suppress("NAME_SHADOWING")
    val selectedOption = selectedField ?: selectedSearchField ?: searchField ?: selectedCategory ?:
        selectedValue ?: selectedOption
    // The plain parameter is checked first and the alternatives after it; if all are null, the
    // dropdown is not drawn even when options exist.
    @Suppress("NAME_SHADOWING")
    val onOptionSelected = onOptionSelected ?: onSearchFieldChange ?: onSearchFieldSelected ?:
        onFieldChange ?: onFieldSelected ?: onCategoryChange
    // searchInput, when non-null, overrides searchValue.
    @Suppress("NAME_SHADOWING")
    val searchValue = searchInput ?: searchValue
    // Stays null when no change handler is given, which hides the search text field entirely.
    @Suppress("NAME_SHADOWING")
    val onSearchValueChange = onSearchValueChange ?: onValueChange ?: onSearchChange ?:
        onSearchInputChange
    // Any one of these 13 flags being true sets this, but the button still needs a non-null click
    // handler to appear.
    @Suppress("NAME_SHADOWING")
    val showNewButton = showNewButton || showAddButton || showAddEntity || showCreateButton ||
        showLookupButton || showLookupClient || showSearchField || showAccessLevel ||
        showPageSize || canAdd || viewBy || isOpen || isLoading
    // Falls back to an empty lambda, so the Go button is always rendered and clicking it with no
    // handler does nothing.
    val onGo = onGoClick ?: onSearch ?: onSearchClick ?: onSearchRemote ?: {}
    // Same empty-lambda fallback as Go, so Clear is always present.
    val onClearing = onClearClick ?: onClear ?: onClearSearch ?: onReset ?: onResetClick ?:
        onResetRemote ?: {}
    // May remain null, and then the New button is not drawn regardless of the show flags.
    @Suppress("NAME_SHADOWING")
    val onNewClick = onNewClick ?: onAdd ?: onAddNew ?: onAddEntity ?: onCreate ?: onCreateClick ?:
        onLookupClick ?: onLookupClient ?: onFabClick ?: onNavigate

    // Preselect the first option when nothing is selected yet
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this check runs once when the card enters composition and uses the
        // values seen then; options that arrive later do not trigger a preselection. Example:
        // options [("id","ID"),("name","Name")] with selection "" reports "id".
        if (selectedOption.isBlank() && options.isNotEmpty()) {
            // This only reports the key through the callback; the dropdown shows it only after the
            // caller passes it back as the selection.
            onOptionSelected?.invoke(options.first().first)
        }
    }

    // A blank or null title yields a null titleContent rather than an empty Text.
    StandardCard(
        modifier = modifier,
        titleContent = if (!title.isNullOrBlank()) {{ Text(text = title, fontSize = 20.sp, fontWeight = FontWeight.Bold) }} else null,
        content = {
            Column {
                // Both conditions are needed: a handler with no options, or options with no
                // handler, leaves the dropdown out.
                if (options.isNotEmpty() && onOptionSelected != null) {
                    FloatingLabeledDropDown(
                        label = "Search Field",
                        value = selectedOption,
                        onValueChange = { onOptionSelected(it) },
                        placeholder = "Select field...",
                        options = options,
                        isRequired = false
                    )
                    // The spacer sits inside the same branch, so a hidden dropdown leaves no gap
                    // above the search box.
                    Spacer(modifier = Modifier.height(16.dp))
                }

                if (onSearchValueChange != null) {
                    // The text field's value is fully controlled by searchValue, so typing only
                    // changes it once the caller updates that value from the callback.
                    FloatingLabeledTextField(
                        label = "Search",
                        value = searchValue,
                        onValueChange = onSearchValueChange,
                        placeholder = searchPlaceholder
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                }

                // Invoked with the Column's scope as receiver, so caller-supplied fields stack
                // below the search box with ColumnScope modifiers available.
                fields?.invoke(this)
            }
        },
        action = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Go uses the theme's primary color and Clear uses secondary, which sets the two
                // apart in the row.
                Button(
                    onClick = onGo,
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                ) {
                    Text(text = "Go")
                }
                Button(
                    onClick = onClearing,
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary)
                ) {
                    Text(text = "Clear")
                }
                // Both the combined show flag and a resolved handler must be present; this
                // smart-casts onNewClick to non-null for the onClick below.
                if (showNewButton && onNewClick != null) {
                    // Outlined in the secondary color, it reads as lighter than the filled Go and
                    // Clear buttons.
                    OutlinedButton(
                        onClick = onNewClick,
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.secondary),
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.secondary)
                    ) {
                        Text(text = "New")
                    }
                }
            }
        }
    )
}
