/*
 * Lays out up to two right-aligned buttons from the caller's flags and keeps no state of its own.
 * Save's label and disabling come from PrimarySubmitButton, which is given processing.
 */
package com.evrevik.portal.ui.locations

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evrevik.portal.ui.components.PrimarySubmitButton

/**
 * The form's footer row: Cancel (when buttonCancelVisibility) and Save (when buttonOkVisibility and
 * buttonSaveVisibility), which shows "Saving..." and is disabled while processing. A sticky footer
 * is drawn on the surface colour, so it reads as a bar.
 */
@Composable
internal fun StandardStickyFooter(
    buttonCancelVisibility: Boolean,
    onCancel: () -> Unit,
    buttonOkVisibility: Boolean,
    onSave: () -> Unit,
    buttonSaveVisibility: Boolean,
    processing: Boolean,
    modifier: Modifier = Modifier,
    isSticky: Boolean = false
) {
    // The background comes before the padding, so on a sticky footer the colour also covers the 8
    // dp above and below the buttons. spacedBy with End packs the buttons to the right, 8 dp
    // apart, and a lone button sits at the right edge.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(if (isSticky) Modifier.background(MaterialTheme.colorScheme.surface) else Modifier)
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Cancel stays enabled while processing, so it can be pressed during a save.
        if (buttonCancelVisibility) {
            Button(
                onClick = onCancel,
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary)
            ) { Text("Cancel") }
        }
        // Both flags must be true: buttonOkVisibility true with buttonSaveVisibility false shows
        // Cancel alone.
        if (buttonOkVisibility && buttonSaveVisibility) {
            PrimarySubmitButton(onClick = onSave, isSaving = processing, text = "Save", savingText = "Saving...")
        }
    }
}
