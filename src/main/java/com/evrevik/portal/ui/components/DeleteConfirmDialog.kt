package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.window.Dialog

/**
 * Confirmation dialog that renders nothing while show is false.
 */
@Composable
fun DeleteConfirmDialog(
    show: Boolean,
    title: String,
    message: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    confirmText: String = "Yes",
    dismissButtonText: String = "No",
    deletingText: String = "Deleting..."
) {
    // Remembered before the early return, so the flag keeps its value while show is false.
    var isDeleting by remember { mutableStateOf(false) }
    if (!show) return
    Dialog(onDismissRequest = onDismiss) {
        Card {
            Column {
                Text(title)
                Text(message)
                Row {
                    Button(onClick = onDismiss, enabled = !isDeleting) {
                        Text(dismissButtonText)
                    }
                    // Setting isDeleting before onConfirm disables both buttons, so repeated taps
                    // cannot call onConfirm twice.
                    Button(
                        onClick = {
                            isDeleting = true
                            onConfirm()
                        },
                        enabled = !isDeleting
                    ) {
                        Text(if (isDeleting) deletingText else confirmText)
                    }
                }
            }
        }
    }
}
