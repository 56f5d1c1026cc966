/*
 * Shows a modal confirmation dialog for switching an item between paid and unpaid, with every
 * default text picked from isPaid. Nothing is drawn while show is false. When shown, a card holds
 * a title, a message and Cancel and confirm buttons. Confirming sets a local busy flag and then
 * calls onToggleStatus and onDismiss, so the caller does the status change and hides the dialog by
 * changing show.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * The four text defaults are computed from isPaid at each call. For example, isPaid = true gives
 * the button "Mark Unpaid" and the title "Mark as Unpaid". A caller can override any one text
 * without affecting the others.
 */
@Composable
fun EventPaidDialog(
    show: Boolean,
    isPaid: Boolean,
    onDismiss: () -> Unit,
    onToggleStatus: () -> Unit,
    toggleLabel: String = if (isPaid) "Mark Unpaid" else "Mark Paid",
    titleText: String = if (isPaid) "Mark as Unpaid" else "Mark as Paid",
    messageText: String = if (isPaid)
        "Are you sure you want to mark this as unpaid?"
    else
        "Are you sure you want to mark this as paid?",
    loadingText: String = if (isPaid) "Marking Unpaid..." else "Marking Paid..."
) {
    // Keyed on show, so the flag is cleared when the dialog is hidden and reopens enabled.
    var isBusy by remember(show) { mutableStateOf(false) }


    // Visibility depends only on show, so the dialog stays open until the caller changes show,
    // even after onDismiss runs.
    if (show) {
        // Back presses and taps outside the card go straight to onDismiss, and this path does not
        // check isBusy.
        Dialog(onDismissRequest = onDismiss) {
            // The inner 20dp padding keeps a margin around the card, and widthIn keeps it between
            // 280dp and 340dp wide on any screen.
            Surface(
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 8.dp,
                modifier = Modifier
                    .padding(20.dp)
                    .widthIn(min = 280.dp, max = 340.dp)
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier.padding(24.dp)
                ) {
                    Text(text = titleText, style = MaterialTheme.typography.titleLarge)
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = messageText,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(vertical = 8.dp)
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        // Cancel is disabled while busy, so it cannot dismiss the dialog during a
                        // toggle.
                        OutlinedButton(
                            onClick = onDismiss,
                            enabled = !isBusy,
                            shape = RoundedCornerShape(8.dp),
                            modifier = Modifier
                                .defaultMinSize(minWidth = 120.dp, minHeight = 48.dp)
                        ) {
                            Text("Cancel")
                        }

                        // The busy flag is set before the callbacks run, which disables both
                        // buttons against a second tap. If onDismiss leads the caller to set show
                        // to false, the remember(show) key drops the flag, so the next open starts
                        // enabled.
                        Button(
                            onClick = {
                                isBusy = true
                                onToggleStatus()
                                onDismiss()
                            },
                            enabled = !isBusy,
                            shape = RoundedCornerShape(8.dp),
                            modifier = Modifier
                                .defaultMinSize(minWidth = 120.dp, minHeight = 48.dp)
                        ) {
                            // While busy, the label is replaced by a small spinner and
                            // loadingText. The spinner uses onPrimary so it matches the button's
                            // content color.
                            if (isBusy) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(20.dp),
                                    strokeWidth = 2.dp,
                                    color = MaterialTheme.colorScheme.onPrimary
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Text(loadingText)
                            } else {
                                Text(toggleLabel)
                            }
                        }
                    }
                }
            }
        }
    }
}
