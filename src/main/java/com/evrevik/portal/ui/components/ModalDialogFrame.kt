/*
 * Lays out the shared inside of the modal dialogs and gives them a common Cancel button.
 * ModalDialogFrame only arranges slots: the caller's body lambda runs in a padded Column and its
 * footer lambda in a Row, so callers choose the content and buttons. It neither shows a Dialog nor
 * holds state, so callers wrap it in their own Dialog and Surface and put DialogCancelButton next
 * to their confirm button in the footer.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The inside of the modal dialogs, laid out as StatusModalDialog's: a header with the title and a
 * close button (onDismiss), the body, and a grey footer row of buttons aligned to the end.
 */
@Composable
internal fun ModalDialogFrame(
    title: String,
    onDismiss: () -> Unit,
    body: @Composable ColumnScope.() -> Unit,
    footer: @Composable RowScope.() -> Unit
) {
    Column {
        // SpaceBetween on the full-width row pushes the title to the start and the close button to
        // the end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                color = Color.Gray
            )
            // The X calls onDismiss directly; the dialogs shown here pass that same lambda to
            // their Dialog and Cancel button, so every way of closing ends there.
            IconButton(onClick = onDismiss, modifier = Modifier.size(32.dp)) {
                // This description is what accessibility services read for the icon-only button.
                Icon(Icons.Filled.Close, contentDescription = "Close")
            }
        }
        // This divider and the one below the body use the same light grey, so the body sits
        // between two matching rules.
        HorizontalDivider(thickness = 1.dp, color = Color(0xFFE9ECEF))
        // Passing body as content runs the caller's lambda in ColumnScope, so its children stack
        // vertically inside the 16dp padding.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            content = body
        )
        HorizontalDivider(thickness = 1.dp, color = Color(0xFFE9ECEF))
        // The background comes before the padding, so the grey also fills the padded area;
        // spacedBy(12.dp, Alignment.End) puts 12dp between buttons and packs them at the end, for
        // example Cancel then Move on the right.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFF1F3F5))
                .padding(horizontal = 16.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
            content = footer
        )
    }
}

// The secondary-colored Cancel button of the dialogs' footers.
@Composable
internal fun DialogCancelButton(onClick: () -> Unit, text: String = "Cancel") {
    // Uses the theme's secondary colour with 4dp corners, the same corner radius the dialogs give
    // their confirm buttons.
    androidx.compose.material3.Button(
        onClick = onClick,
        colors = androidx.compose.material3.ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.secondary
        ),
        shape = androidx.compose.foundation.shape.RoundedCornerShape(4.dp)
    ) {
        // The text is white whatever the theme, set against the secondary container colour.
        Text(text, color = Color.White)
    }
}
