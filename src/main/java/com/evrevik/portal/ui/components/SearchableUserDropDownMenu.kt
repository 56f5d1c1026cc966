/*
 * Renders a bordered, labelled picker for choosing one item from a list, with a searchable
 * dropdown whose rows show a round image and a text. The first block merges each group of alias
 * parameters into a single value; then remembered state for the open flag and the search text
 * drives what is drawn. The selected item is found again on every recomposition by comparing each
 * item's id with the selected id. The menu filters items by display text, and picking a row closes
 * the menu, clears the search and reports the row's id through the merged callback.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil.ImageLoader
import coil.compose.AsyncImage

/**
 * The screens name the parameters in other words too: selectedId (selectedValue), onValueChange
 * (onOptionSelected, onSelect), listOfItems (options), idOf (getIdFn, valueSelector,
 * getOptionValue), displayText (getLabelFn, labelSelector, getOptionLabel), imageUrl (getIconFn,
 * iconSelector, getOptionIconUrl), errorMessage (supportText), and enabled for !readOnly. One
 * screen names the label username and passes the placeholder as label. isErrorMessageVisble
 * counts as isError.
 */
@Composable
fun <T, TId> SearchableUserDropDownMenu(
    modifier: Modifier = Modifier,
    label: String = "",
    selectedId: TId? = null,
    onValueChange: ((TId) -> Unit)? = null,
    listOfItems: List<T> = emptyList(),
    idOf: ((T) -> TId)? = null,
    displayText: ((T) -> String)? = null,
    imageUrl: ((T) -> String?)? = null,
    imageLoader: ImageLoader,
    placeholder: String = "Choose...",
    expandedIcon: ImageVector = Icons.Outlined.KeyboardArrowUp,
    collapsedIcon: ImageVector = Icons.Outlined.KeyboardArrowDown,
    readOnly: Boolean = false,
    isError: Boolean = false,
    errorMessage: String? = null,
    username: String? = null,
    selectedValue: TId? = null,
    onOptionSelected: ((TId) -> Unit)? = null,
    onSelect: ((TId) -> Unit)? = null,
    options: List<T>? = null,
    getIdFn: ((T) -> TId)? = null,
    valueSelector: ((T) -> TId)? = null,
    getOptionValue: ((T) -> TId)? = null,
    getLabelFn: ((T) -> String)? = null,
    labelSelector: ((T) -> String)? = null,
    getOptionLabel: ((T) -> String)? = null,
    getIconFn: ((T) -> String?)? = null,
    iconSelector: ((T) -> String?)? = null,
    getOptionIconUrl: ((T) -> String?)? = null,
    enabled: Boolean = true,
    isErrorMessageVisble: Boolean = false,
    supportText: String? = null,
) {
    // Example: with username "Owner" and label "Pick one", the placeholder becomes "Pick one" and
    // the label becomes "Owner"; if username is null or label is empty, the placeholder keeps its
    // passed value.
    @Suppress("NAME_SHADOWING")
    val placeholder = if (username != null && label.isNotEmpty()) label else placeholder
    // This runs after the placeholder line, so the placeholder still sees the caller's original
    // label.
    @Suppress("NAME_SHADOWING")
    val label = username ?: label
    // A non-null selectedValue wins over selectedId.
    @Suppress("NAME_SHADOWING")
    val selectedId = selectedValue ?: selectedId
    // The first non-null callback wins in the order shown; with none given, selections are
    // ignored.
    @Suppress("NAME_SHADOWING")
    val onValueChange = onValueChange ?: onOptionSelected ?: onSelect ?: {}
    // A non-null options list replaces listOfItems entirely; the two lists are not combined.
    @Suppress("NAME_SHADOWING")
    val listOfItems = options ?: listOfItems
    // This is typed to return a nullable id so that the fallback can yield null when no id
    // function is passed.
    val idOfItem: (T) -> TId? = idOf ?: getIdFn ?: valueSelector ?: getOptionValue ?: { null }
    // When no label function is given, items show their toString() text, which the search also
    // matches against.
    @Suppress("NAME_SHADOWING")
    val displayText = displayText ?: getLabelFn ?: labelSelector ?: getOptionLabel ?: { it.toString() }
    // The first non-null image function wins; the fallback gives every item a null image.
    @Suppress("NAME_SHADOWING")
    val imageUrl = imageUrl ?: getIconFn ?: iconSelector ?: getOptionIconUrl ?: { null }
    // Passing enabled = false gives the same result as readOnly = true: no menu, no arrow and a
    // dimmed field.
    @Suppress("NAME_SHADOWING")
    val readOnly = readOnly || !enabled
    // Either flag alone turns the label, border and message to the error colour.
    @Suppress("NAME_SHADOWING")
    val isError = isError || isErrorMessageVisble
    // An explicit errorMessage takes priority over supportText.
    @Suppress("NAME_SHADOWING")
    val errorMessage = errorMessage ?: supportText

    // Both values survive recomposition and are reset together whenever the menu is dismissed or a
    // row is picked.
    var expanded by remember { mutableStateOf(false) }
    var searchQuery by remember { mutableStateOf("") }
    
    val keyboardController = LocalSoftwareKeyboardController.current
    // Remembered so that the search field and the launched effect refer to the same requester
    // across recompositions.
    val requester = remember { FocusRequester() }

    // The first item whose id equals the selected id is used; if none matches, the field shows the
    // placeholder.
    val selectedItem = listOfItems.find { idOfItem(it) == selectedId }

    // A query of only spaces counts as blank and shows the full list; otherwise the match is a
    // case-insensitive substring, so "ana" keeps "Banana" and "Anaconda".
    val filteredItems =
        if (searchQuery.isBlank()) listOfItems
        else listOfItems.filter { displayText(it).contains(searchQuery, ignoreCase = true) }

    Column(modifier = modifier.fillMaxWidth()) {
        // The 12 dp top padding leaves room for the label, which is shifted up 10 dp so that it
        // sits on the top edge of the border.
        Box(modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
            // The zIndex draws the label above the bordered row, and its background paints over
            // the border line behind the text.
            Text(
                text = label,
                modifier = Modifier
                    .offset(y = (-10).dp)
                    .zIndex(1f)
                    .padding(start = 12.dp)
                    .background(MaterialTheme.colorScheme.background)
                    .padding(horizontal = 4.dp),
                color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )

            // A fixed 56 dp row; a tap only opens the menu when the picker is not read-only, and
            // read-only mode dims everything to 60% alpha.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .clickable(enabled = !readOnly) { if (!readOnly) expanded = true }
                    .border(
                        1.dp,
                        if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.outline,
                        RoundedCornerShape(4.dp)
                    )
                    .alpha(if (readOnly) 0.6f else 1f)
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The avatar and its spacer appear only when a selected item was found.
                selectedItem?.let {
                    AsyncImage(
                        model = imageUrl(it),
                        contentDescription = null,
                        imageLoader = imageLoader,
                        modifier = Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .background(Color.Gray),
                        contentScale = ContentScale.Crop
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                }
                
                // The weight fills the remaining width, which pushes the trailing icons to the
                // right edge.
                Text(
                    text = selectedItem?.let { displayText(it) } ?: placeholder,
                    modifier = Modifier.weight(1f),
                    color = if (selectedItem == null) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onBackground
                )
                
                if (!readOnly && selectedItem != null) {
                    IconButton(onClick = { }) {
                        Icon(
                            imageVector = Icons.Outlined.Close,
                            contentDescription = null
                        )
                    }
                }
                
                // The arrow switches between the two passed icons according to the open flag.
                if (!readOnly) {
                    Icon(
                        imageVector = if (expanded) expandedIcon else collapsedIcon,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onBackground
                    )
                }
            }
        }
        // In read-only mode the menu is not composed at all, so it can never open.
        if (!readOnly) {
            // Dismissal clears the query so that the next opening starts with the full list, and
            // it hides the keyboard the effect below shows.
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { 
                    expanded = false
                    searchQuery = ""
                    keyboardController?.hide()
                },
                modifier = Modifier
                    .fillMaxWidth(0.85f)
                    .background(MaterialTheme.colorScheme.background)
            ) {
                // Each edit updates the search text, which recomputes the filtered list on the
                // next recomposition.
                OutlinedTextField(
                    value = searchQuery,
                    onValueChange = { searchQuery = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp)
                        .focusRequester(requester),
                    placeholder = { Text("Search") },
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Outlined.Search,
                            contentDescription = null
                        )
                    },
                    singleLine = true
                )
                // Focus the search field and show the keyboard once the menu is open
                LaunchedEffect(expanded) {
                    // The effect restarts whenever the open flag changes, and it acts only when
                    // that flag is true.
                    if (expanded) {
                        requester.requestFocus()
                        keyboardController?.show()
                    }
                }
                // A picked row closes the menu and resets the search before reporting; an item
                // whose id resolves to null, such as when no id function was given, triggers no
                // callback.
                filteredItems.forEach { item ->
                    DropdownMenuItem(
                        text = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The grey circle shows behind the image area while it loads or
                                // when the image function returns null.
                                AsyncImage(
                                    model = imageUrl(item),
                                    contentDescription = null,
                                    imageLoader = imageLoader,
                                    modifier = Modifier
                                        .size(32.dp)
                                        .clip(CircleShape)
                                        .background(Color.Gray),
                                    contentScale = ContentScale.Crop
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                // The row text comes from the same function that drives the search
                                // filter, so what the user reads is what the query matches.
                                Text(text = displayText(item))
                            }
                        },
                        onClick = {
                            expanded = false
                            searchQuery = ""
                            idOfItem(item)?.let(onValueChange)
                        },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
        // The message appears only when the error flag is set and a text exists; for example,
        // isErrorMessageVisble = true with supportText "Required" shows "Required".
        if (isError && errorMessage != null) {
            Text(
                text = errorMessage,
                modifier = Modifier.padding(start = 4.dp, top = 4.dp),
                color = MaterialTheme.colorScheme.error,
                fontSize = 12.sp
            )
        }
    }
}
