/*
 * Renders a parts search card whose title, search box, category dropdown, extra fields and
 * Go/Clear/New buttons are all set by caller parameters. Most values can be passed under two
 * names, a generic one and the one the parts screen uses. The screen-style value wins when given,
 * and the merged values shadow the parameters for the rest of the function. A one-time effect
 * picks the first category when none is selected, and the body hands title, content and footer
 * slots to StandardCard.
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
 * Parts Search Card Component
 * - Card with bold title
 * - Optional search input field
 * - Optional category dropdown
 * - Customizable additional fields
 * - Buttons: Go (primary), Clear (secondary), New (optional)
 */
@Composable
fun PartsSearchCard(
    title: String = "",
    modifier: Modifier = Modifier,
    categories: List<String> = emptyList(),
    selectedCategory: String = "",
    onCategorySelected: ((String) -> Unit)? = null,
    searchValue: String = "",
    onSearchValueChange: ((String) -> Unit)? = null,
    searchPlaceholder: String = "Enter search term",
    fields: (@Composable ColumnScope.() -> Unit)? = null,
    showNewButton: Boolean = false,
    onGoClick: (() -> Unit)? = null,
    onClearClick: (() -> Unit)? = null,
    onNewClick: (() -> Unit)? = null,
    // The parts screen names title totalLabel, selectedCategory categoryValue, categories
    // categoryOptions, onCategorySelected onCategoryChange, onGoClick onSearchKeyUp, onClearClick
    // onReset, onNewClick onAdd and showNewButton showAdd.
    totalLabel: String? = null,
    categoryValue: String? = null,
    categoryOptions: List<String>? = null,
    onCategoryChange: ((String) -> Unit?)? = null,
    onSearchKeyUp: (() -> Unit)? = null,
    onReset: (() -> Unit)? = null,
    onAdd: (() -> Unit)? = null,
    showAdd: Boolean = false,
) {
    // The screen-style name takes precedence: with totalLabel "Parts (12)" and title "Catalog",
    // the card shows "Parts (12)".
    @Suppress("NAME_SHADOWING")
    val title = totalLabel ?: title
    @Suppress("NAME_SHADOWING")
    val categories = categoryOptions ?: categories
    @Suppress("NAME_SHADOWING")
    val selectedCategory = categoryValue ?: selectedCategory
    @Suppress("NAME_SHADOWING")
    val onCategorySelected = onCategorySelected ?: onCategoryChange
    // Falls back through onSearchKeyUp to an empty lambda, so Go is always shown and clickable
    // even when neither handler is given; Clear below does the same with onReset.
    @Suppress("NAME_SHADOWING")
    val onGoClick = onGoClick ?: onSearchKeyUp ?: {}
    @Suppress("NAME_SHADOWING")
    val onClearClick = onClearClick ?: onReset ?: {}
    // There is no empty-lambda fallback here, so a null result hides the New button even when it
    // is requested.
    @Suppress("NAME_SHADOWING")
    val onNewClick = onNewClick ?: onAdd
    // Either flag turns New on: showNewButton false with showAdd true still shows it, as long as a
    // handler exists.
    @Suppress("NAME_SHADOWING")
    val showNewButton = showNewButton || showAdd
    // Set default category on first composition
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once when the card enters composition, so categories that
        // arrive later or a selection cleared afterwards get no default. A whitespace-only value
        // counts as blank. With categories ["Brakes", "Tyres"] and no selection, "Brakes" is
        // reported through the callback. The card does not store it, so the caller must pass it
        // back as the selected value.
        if (selectedCategory.isBlank() && categories.isNotEmpty()) {
            onCategorySelected?.invoke(categories.first())
        }
    }
    
    StandardCard(
        modifier = modifier,
        title = {
            Text(
                text = title,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        },
        content = {
            Column {
                // Search Input
                if (onSearchValueChange != null) {
                    // Shown only when a change handler exists. The field always displays the
                    // searchValue the caller passes, so typing has no visible effect unless the
                    // caller updates that value.
                    FloatingLabeledTextField(
                        label = "Search",
                        value = searchValue,
                        onValueChange = onSearchValueChange,
                        placeholder = searchPlaceholder
                    )
                    // Spacers follow only the sections actually shown, so no stray gap appears
                    // when one is omitted.
                    Spacer(Modifier.height(16.dp))
                }
                
                // Category Dropdown
                if (categories.isNotEmpty() && onCategorySelected != null) {
                    // Needs both a non-empty list and a handler. Each category is paired with
                    // itself, so "Brakes" becomes ("Brakes", "Brakes").
                    FloatingLabeledDropDown(
                        label = "Category",
                        value = selectedCategory,
                        onValueChange = { onCategorySelected(it) },
                        placeholder = "Select category...",
                        options = categories.map { it to it }
                    )
                    Spacer(Modifier.height(16.dp))
                }
                
                // Additional fields
                fields?.invoke(this)
            }
        },
        footer = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Go button - Primary
                Button(
                    onClick = onGoClick,
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary
                    )
                ) {
                    Text("Go")
                }
                
                // Clear button - Secondary
                Button(
                    onClick = onClearClick,
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.secondary
                    )
                ) {
                    Text("Clear")
                }
                
                // New button - Outline
                if (showNewButton && onNewClick != null) {
                    // Secondary colour on both the text and the border keeps this outlined action
                    // visually lighter than the filled Go and Clear buttons.
                    OutlinedButton(
                        onClick = onNewClick,
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = MaterialTheme.colorScheme.secondary
                        ),
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.secondary)
                    ) {
                        Text("New")
                    }
                }
            }
        }
    )
}
