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
 *
 * The screens name the parameters in other words too: show (visible, showDialog, isVisible,
 * open, isOpen), message (description, text, phoneName), onDismiss (onCancel, onDismissRequest,
 * actions), onConfirm (onDelete, onDeleteConfirm, onEdit), confirmText (confirmButtonText,
 * deleteText, deleteButtonText, buttonTextConfirm, confirmLabel, editText), dismissButtonText
 * (dismissText, cancelText, cancelButtonText, buttonTextDismiss, dismissLabel) and deletingText
 * (loadingText, confirmingText, runningText, confirmDialogText, confirmPreLabel). Any true show
 * flag shows the dialog; a given synonym wins over the default.
 */
@Composable
fun DeleteConfirmDialog(
    show: Boolean = false,
    title: String,
    message: String = "",
    onDismiss: (() -> Unit)? = null,
    onConfirm: (() -> Unit?)? = null,
    confirmText: String = "Yes",
    dismissButtonText: String = "No",
    deletingText: String = "Deleting...",
    visible: Boolean = false,
    showDialog: Boolean = false,
    isVisible: Boolean = false,
    open: Boolean = false,
    isOpen: Boolean = false,
    description: String? = null,
    text: String? = null,
    phoneName: String? = null,
    onCancel: (() -> Unit)? = null,
    onDismissRequest: (() -> Unit)? = null,
    actions: (() -> Unit)? = null,
    onDelete: (() -> Unit?)? = null,
    onDeleteConfirm: (() -> Unit?)? = null,
    onEdit: (() -> Unit?)? = null,
    confirmButtonText: String? = null,
    deleteText: String? = null,
    deleteButtonText: String? = null,
    buttonTextConfirm: String? = null,
    confirmLabel: String? = null,
    editText: String? = null,
    dismissText: String? = null,
    cancelText: String? = null,
    cancelButtonText: String? = null,
    buttonTextDismiss: String? = null,
    dismissLabel: String? = null,
    loadingText: String? = null,
    confirmingText: String? = null,
    runningText: String? = null,
    confirmDialogText: String? = null,
    confirmPreLabel: String? = null,
) {
    @Suppress("NAME_SHADOWING")
    val show = show || visible || showDialog || isVisible || open || isOpen
    @Suppress("NAME_SHADOWING")
    val message = description ?: text ?: phoneName ?: message
    @Suppress("NAME_SHADOWING")
    val onDismiss = onDismiss ?: onCancel ?: onDismissRequest ?: actions ?: {}
    @Suppress("NAME_SHADOWING")
    val onConfirm = onConfirm ?: onDelete ?: onDeleteConfirm ?: onEdit ?: {}
    @Suppress("NAME_SHADOWING")
    val confirmText = confirmButtonText ?: deleteText ?: deleteButtonText ?: buttonTextConfirm ?:
        confirmLabel ?: editText ?: confirmText
    @Suppress("NAME_SHADOWING")
    val dismissButtonText = dismissText ?: cancelText ?: cancelButtonText ?: buttonTextDismiss ?:
        dismissLabel ?: dismissButtonText
    @Suppress("NAME_SHADOWING")
    val deletingText = loadingText ?: confirmingText ?: runningText ?: confirmDialogText ?:
        confirmPreLabel ?: deletingText
    // Keyed on show, so the flag is cleared when the dialog is hidden and reopens enabled.
    var isDeleting by remember(show) { mutableStateOf(false) }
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

/**
 * The forms in which a screen names its first arguments and then gives the three button texts by
 * position (open or showDialog first; description and onDelete in place of message and
 * onConfirm): they need these names in these places. Their types differ from each other in
 * nullability only, so that they can stand side by side.
 */
@Composable
fun DeleteConfirmDialog(
    open: Boolean,
    title: String,
    message: String,
    onDismiss: (() -> Unit)?,
    onConfirm: (() -> Unit?)?,
    confirmText: String,
    dismissText: String?,
    loadingText: String?
) = DeleteConfirmDialog(
    show = open, title = title, message = message, onDismiss = onDismiss, onConfirm = onConfirm,
    confirmText = confirmText, dismissText = dismissText, loadingText = loadingText
)

@JvmName("DeleteConfirmDialogShowDialog")
@Composable
fun DeleteConfirmDialog(
    showDialog: Boolean?,
    title: String,
    message: String,
    onDismiss: (() -> Unit)?,
    onConfirm: (() -> Unit?)?,
    confirmText: String,
    dismissText: String?,
    loadingText: String?
) = DeleteConfirmDialog(
    show = showDialog == true, title = title, message = message, onDismiss = onDismiss,
    onConfirm = onConfirm, confirmText = confirmText, dismissText = dismissText,
    loadingText = loadingText
)

@JvmName("DeleteConfirmDialogDescription")
@Composable
fun DeleteConfirmDialog(
    show: Boolean,
    title: String,
    description: String?,
    onDismiss: (() -> Unit)?,
    onDelete: (() -> Unit?)?,
    confirmText: String,
    dismissText: String?,
    loadingText: String?
) = DeleteConfirmDialog(
    show = show, title = title, message = description.orEmpty(), onDismiss = onDismiss,
    onConfirm = onDelete, confirmText = confirmText, dismissText = dismissText,
    loadingText = loadingText
)
