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
    modifier: Modifier = Modifier,
    title: String? = null,
    options: List<Pair<String, String>> = emptyList(),
    selectedOption: String = "",
    onOptionSelected: ((String) -> Unit)? = null,
    searchValue: String = "",
    onSearchValueChange: ((String) -> Unit)? = null,
    searchPlaceholder: String = "Enter search term",
    fields: (@Composable ColumnScope.() -> Unit)? = null,
    showNewButton: Boolean = false,
    onGoClick: () -> Unit,
    onClearClick: () -> Unit,
    onNewClick: (() -> Unit)? = null
) {
    // Preselect the first option when nothing is selected yet
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this check runs only once, when the card enters composition. Options
        // that arrive later are not preselected, and neither is a selection that is cleared later.
        // The first component of the first pair is passed, so selectedOption is expected to hold
        // first components.
        if (selectedOption.isBlank() && options.isNotEmpty()) {
            onOptionSelected?.invoke(options.first().first)
        }
    }

    StandardCard(
        modifier = modifier,
        titleContent = if (!title.isNullOrBlank()) {{ Text(text = title, fontSize = 20.sp, fontWeight = FontWeight.Bold) }} else null,
        content = {
            Column {
                // The dropdown needs both a non-empty list and a callback. Without either,
                // selectedOption is never shown.
                if (options.isNotEmpty() && onOptionSelected != null) {
                    FloatingLabeledDropDown(
                        label = "Search Field",
                        value = selectedOption,
                        onValueChange = { onOptionSelected(it) },
                        placeholder = "Select field...",
                        options = options,
                        isRequired = false
                    )
                    // The spacer sits inside the branch so that hidden inputs leave no empty gap.
                    Spacer(modifier = Modifier.height(16.dp))
                }

                // The search box is shown only when a change handler is given. Passing searchValue
                // alone renders nothing.
                if (onSearchValueChange != null) {
                    FloatingLabeledTextField(
                        label = "Search",
                        value = searchValue,
                        onValueChange = onSearchValueChange,
                        placeholder = searchPlaceholder
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                }

                // The slot is invoked with this Column's scope, so callers can use ColumnScope
                // modifiers. Extra fields always come after the dropdown and search box.
                fields?.invoke(this)
            }
        },
        action = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Button(
                    onClick = onGoClick,
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                ) {
                    Text(text = "Go")
                }
                Button(
                    onClick = onClearClick,
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary)
                ) {
                    Text(text = "Clear")
                }
                // New appears only when showNewButton is true and onNewClick is non-null. Either
                // condition alone hides it.
                if (showNewButton && onNewClick != null) {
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
