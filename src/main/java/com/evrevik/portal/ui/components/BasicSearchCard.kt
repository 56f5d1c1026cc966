/*
 * Draws a search card with a bold title, an optional search field, any fields the caller adds, and
 * a footer row of Go, Clear and an optional New button. Many parameters are synonyms for one
 * another, so the body first merges each group into a single value, then passes the merged values
 * into StandardCard's header, content and footer slots. The card keeps no state of its own: it
 * shows searchValue and reports edits only through the merged change callback.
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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Merge order differs by group. For title, every synonym beats the title parameter, so title
 * "Users" with heading "Accounts" shows "Accounts". For the callbacks, the main parameter is
 * checked first, so onGoClick beats onSearch.
 */
@Composable
fun BasicSearchCard(
    title: String = "",
    modifier: Modifier = Modifier,
    // The value of the search field.
    searchValue: String = "",
    // The action to take when the search field's value changes. If null, the field isn't shown.
    onSearchValueChange: ((String) -> Unit)? = null,
    // Placeholder text display when the search field is empty
    searchPlaceholder: String = "Enter search term",
    // Allow the caller to provide its own fields after search
    fields: @Composable (ColumnScope.() -> Unit)? = null,
    // Whether the new button is shown (requires onNewClick as well).
    showNewButton: Boolean = false,
    // The action to take when the search button is clicked.
    onGoClick: (() -> Unit)? = null,
    // The action to take when the clear button is clicked.
    onClearClick: (() -> Unit)? = null,
    // The optional action to take when the new button is clicked.
    onNewClick: (() -> Unit)? = null,
    // The screens pass the parameters above under these names too.
    heading: String? = null,
    label: String? = null,
    itemLabel: String? = null,
    resultsLabel: String? = null,
    titleText: String? = null,
    totalItems: String? = null,
    value: String? = null,
    searchQuery: String? = null,
    searchTextValue: String? = null,
    onValueChange: ((String) -> Unit)? = null,
    onSearchValueChanged: ((String) -> Unit)? = null,
    onSearchQueryChange: ((String) -> Unit)? = null,
    onSearchTextValueChange: ((String) -> Unit)? = null,
    showAddButton: Boolean = false,
    showCreateButton: Boolean = false,
    showPlusButton: Boolean = false,
    showClearButton: Boolean = false,
    rebindValue: Boolean = false,
    onSearch: (() -> Unit)? = null,
    onSearchClick: (() -> Unit)? = null,
    onSearchTriggered: (() -> Unit)? = null,
    onApplyClicked: (() -> Unit)? = null,
    onClear: (() -> Unit)? = null,
    onClearClicked: (() -> Unit)? = null,
    onClearTriggered: (() -> Unit)? = null,
    onAdd: (() -> Unit)? = null,
    onAddClick: (() -> Unit)? = null,
    onAddTriggered: (() -> Unit)? = null,
    onPlusClicked: (() -> Unit)? = null,
    onCreateClick: (() -> Unit)? = null,
) {
    // A given synonym wins over the default; any true show flag shows the New button.
    @Suppress("NAME_SHADOWING")
    val title = heading ?: label ?: itemLabel ?: resultsLabel ?: titleText ?: totalItems ?: title
    // The searchValue parameter is the last choice here. With value "a" and searchValue "b", the
    // field shows "a". An empty string is not null, so value "" still wins over searchQuery.
    @Suppress("NAME_SHADOWING")
    val searchValue = value ?: searchQuery ?: searchTextValue ?: searchValue
    // If all five callbacks are null, the result is null and the search field is left out.
    @Suppress("NAME_SHADOWING")
    val onSearchValueChange = onSearchValueChange ?: onValueChange ?: onSearchValueChanged ?:
        onSearchQueryChange ?: onSearchTextValueChange
    // A true flag is not enough on its own, because New also needs a non-null handler once
    // onNewClick is merged.
    @Suppress("NAME_SHADOWING")
    val showNewButton = showNewButton || showAddButton || showCreateButton || showPlusButton ||
        showClearButton || rebindValue
    // Ending with an empty lambda means Go always receives a non-null onClick. If no handler is
    // given, the button still shows, but tapping it does nothing. If only onSearchClick is set,
    // the nulls before it are skipped and it is used.
    val onGo = onGoClick ?: onSearch ?: onSearchClick ?: onSearchTriggered ?: onApplyClicked ?: {}
    // This uses the same fallback as Go, so Clear always shows even with no handler.
    val onClearing = onClearClick ?: onClear ?: onClearClicked ?: onClearTriggered ?: {}
    // There is no empty fallback here, unlike Go and Clear, because a null result is what hides
    // the New button.
    @Suppress("NAME_SHADOWING")
    val onNewClick = onNewClick ?: onAdd ?: onAddClick ?: onAddTriggered ?: onPlusClicked ?:
        onCreateClick

    // The card receives three composable lambdas. The header always draws the merged title, even
    // when it is the empty default.
    StandardCard(
        modifier = modifier,
        header = {
            Text(
                text = title,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        },
        content = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The field appears only if some change callback was merged in. Without one,
                // searchValue and searchPlaceholder are not used.
                if (onSearchValueChange != null) {
                    FloatingLabeledTextField(
                        value = searchValue,
                        onValueChange = onSearchValueChange,
                        label = "Search",
                        placeholder = searchPlaceholder
                    )

                    // The spacer sits inside the if, so caller fields start at the top with no gap
                    // when there is no search field.
                    Spacer(modifier = Modifier.height(16.dp))
                }

                // The lambda runs with this Column's ColumnScope as receiver, so caller content
                // can use ColumnScope modifiers. When it is null, nothing is added after the
                // search field.
                fields?.invoke(this)
            }
        },
        footer = {
            // Arrange the Buttons in a row to appear at the bottom
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Go button (Primary)
                Button(
                    onClick = onGo,
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary
                    )
                ) {
                    // The button labels are fixed strings and do not come from any parameter.
                    Text(
                        text = "Go",
                        fontWeight = FontWeight.Medium,
                        fontSize = 16.sp
                    )
                }

                // Clear button (Secondary)
                Button(
                    onClick = onClearing,
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.secondary
                    )
                ) {
                    Text(
                        text = "Clear",
                        fontWeight = FontWeight.Medium,
                        fontSize = 16.sp
                    )
                }

                // New button (Outlined)
                if (showNewButton && onNewClick != null) {
                    // Unlike the filled Go and Clear buttons, New is outlined, using the secondary
                    // color for both its text and its 1dp border.
                    OutlinedButton(
                        onClick = onNewClick,
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = MaterialTheme.colorScheme.secondary
                        ),
                        border = BorderStroke(
                            1.dp,
                            MaterialTheme.colorScheme.secondary
                        )
                    ) {
                        Text(
                            text = "New",
                            fontWeight = FontWeight.Medium,
                            fontSize = 16.sp
                        )
                    }
                }
            }
        }
    )
}
