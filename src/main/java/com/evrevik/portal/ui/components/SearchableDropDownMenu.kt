/*
 * A generic Compose picker that shows the current choice in a bordered row with a small label over
 * its top edge, opens a menu with a search field when the row is tapped, narrows the items by
 * their display text and passes the picked item back through a callback. Several pairs of
 * parameters with different names are merged at the start, so the rest of the body reads only the
 * merged values. The open flag, the query and the shown text are local remembered state. Opening
 * the menu starts an effect that focuses the search field and shows the keyboard.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Clear
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.delay

/**
 * Both naming schemes are accepted; where more than one is given, the first non-null value in each
 * fallback chain below wins.
 */
@Composable
fun <T> SearchableDropDownMenu(
    modifier: Modifier = Modifier,
    label: String = "",
    value: String = "",
    onValueChange: ((T) -> Unit)? = null,
    listOfItems: List<T> = emptyList(),
    displayText: ((T) -> String)? = null, // lambda to convert item -> string
    placeholder: String = "Choose...",
    upIcon: ImageVector = Icons.Outlined.KeyboardArrowUp,
    downIcon: ImageVector = Icons.Outlined.KeyboardArrowDown,
    isError: Boolean = false,
    supportingText: String? = null,
    dropdownItem: (@Composable (T) -> Unit)? = null,
    // The screens name the parameters in other words too: a title is the label, and then label is
    // the placeholder; showTitle false hides the label.
    title: String? = null,
    showTitle: Boolean = true,
    selectedValue: String? = null,
    selectedDetails: String? = null,
    options: List<T>? = null,
    onSelectionChange: ((T) -> Unit)? = null,
    optionLabel: ((T) -> String)? = null,
    optionToString: ((T) -> String)? = null,
    returnKey: ((T) -> String)? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    // The label parameter is read here before it is shadowed, so with title "Brand" and label
    // "Pick one" the placeholder becomes "Pick one" and the label becomes "Brand".
    @Suppress("NAME_SHADOWING")
    val placeholder = if (title != null && label.isNotEmpty()) label else placeholder
    // With showTitle false the label is an empty string, but its Text is still composed.
    @Suppress("NAME_SHADOWING")
    val label = if (showTitle) title ?: label else ""
    // selectedValue takes priority over selectedDetails, and both take priority over value.
    @Suppress("NAME_SHADOWING")
    val value = selectedValue ?: selectedDetails ?: value
    // Falling back to a no-op lets the clear button and item clicks call onValueChange without
    // null checks.
    @Suppress("NAME_SHADOWING")
    val onValueChange = onValueChange ?: onSelectionChange ?: {}
    @Suppress("NAME_SHADOWING")
    val listOfItems = options ?: listOfItems
    // Filtering, the shown selection and the default menu rows all use this one lambda; with none
    // given, the item's toString is used.
    @Suppress("NAME_SHADOWING")
    val displayText = displayText ?: optionLabel ?: optionToString ?: returnKey ?: { it.toString() }
    // A custom dropdownItem changes only how a row is drawn; searching and the shown selection
    // still use displayText.
    val itemContent: @Composable (T) -> Unit = dropdownItem ?: { item -> Text(displayText(item)) }
    var expanded by remember { mutableStateOf(false) }
    var searchQuery by remember { mutableStateOf("") }
    // remember takes value only on first composition, so later changes to value from the caller do
    // not update the shown text.
    var selectedText by remember { mutableStateOf(value) } // this will hold the string label
    val keyboard = LocalSoftwareKeyboardController.current
    // This requester is attached to the search field, so the effect below can focus it.
    val focusRequester = remember { FocusRequester() }

    // Filter items based on displayed text
    val filteredItems =
        if (searchQuery.isBlank()) listOfItems
        else listOfItems.filter { displayText(it).contains(searchQuery, ignoreCase = true) }

    // The filteredItems list above is rebuilt on every recomposition. A query of only spaces
    // counts as blank and shows all items, and matching is a case-insensitive substring test, so
    // "ab" matches "Cab".
    Column(modifier = modifier.fillMaxWidth()) {

        // The 12 dp top padding leaves room for the label, which is moved up 10 dp. Its zIndex and
        // background draw it over the row's border.
        Box(modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
            Text(
                text = label,
                modifier = Modifier
                    .offset(y = -10.dp)
                    .zIndex(1f)
                    .padding(start = 12.dp)
                    .background(MaterialTheme.colorScheme.background)
                    .padding(horizontal = 4.dp),
                color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )

            // Main display row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .clickable { expanded = true }
                    .border(
                        1.dp,
                        if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.outline,
                        shape = RoundedCornerShape(4.dp)
                    )
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Nothing is drawn here when leadingIcon is null.
                leadingIcon?.invoke()
                // A blank selectedText shows the placeholder in the muted colour instead.
                Text(
                    text = if (selectedText.isNotBlank()) selectedText else placeholder,
                    modifier = Modifier.weight(1f),
                    color = if (selectedText.isNotBlank())
                        MaterialTheme.colorScheme.onBackground
                    else
                        MaterialTheme.colorScheme.onSurfaceVariant
                )

                if (selectedText.isNotBlank()) {
                    // Clearing selects the first item rather than emptying the choice. With items
                    // [A, B] and B shown, it calls onValueChange(A) and shows A. Only an empty
                    // list gives "" and the placeholder, and in that case no callback is made.
                    IconButton(onClick = { selectedText = listOfItems.firstOrNull()?.let { onValueChange(it) ; displayText(it) } ?: "" }) {
                        Icon(Icons.Outlined.Clear, contentDescription = null)
                    }
                }

                // invoke returns Unit, which is non-null, so the up or down arrow appears only
                // when trailingIcon is null.
                trailingIcon?.invoke() ?: Icon(
                    if (expanded) upIcon else downIcon,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onBackground
                )
            }
        }

        // Dropdown menu
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = {
                expanded = false
                searchQuery = ""
                keyboard?.hide()
            },
            modifier = Modifier
                .fillMaxWidth(0.75f)
                .background(MaterialTheme.colorScheme.background)
        ) {
            // Search field
            OutlinedTextField(
                value = searchQuery,
                onValueChange = { searchQuery = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp)
                    .focusRequester(focusRequester),
                placeholder = { Text("Search...") },
                leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
                singleLine = true
            )

            // The effect restarts each time expanded changes. When the menu opens, it waits 100 ms
            // and then focuses the search field and shows the keyboard. On close it does nothing,
            // because both dismissal and item clicks reset the query.
            LaunchedEffect(expanded) {
                if (expanded) {
                    delay(100)
                    focusRequester.requestFocus()
                    keyboard?.show()
                }
            }

            // List of filtered items
            filteredItems.forEach { item ->
                DropdownMenuItem(
                    text = { itemContent(item) },
                    onClick = {
                        selectedText = displayText(item) // display the string
                        expanded = false
                        searchQuery = ""
                        onValueChange(item) // keep returning the original item
                    },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }

        // supportingText is shown only when isError is also true and is ignored otherwise.
        if (isError && supportingText != null) {
            Text(
                text = supportingText,
                modifier = Modifier.padding(start = 4.dp, top = 4.dp),
                color = MaterialTheme.colorScheme.error,
                fontSize = 12.sp
            )
        }
    }
}
