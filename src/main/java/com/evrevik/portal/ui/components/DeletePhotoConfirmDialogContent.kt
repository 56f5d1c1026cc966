/*
 * Shows a modal dialog that asks before a photo is deleted and shows the photo if one is given.
 * DeletePhotoConfirmDialog merges its duplicate parameter names into one set, with default texts.
 * It then builds a DeletePhotoConfirmDialogContent, which draws a white card around
 * DeletePhotoConfirmBody. A single remembered isRunning state is passed down through these layers,
 * so the body's buttons and the dialog's lifetime share one flag.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import coil.compose.rememberAsyncImagePainter

/**
 * Holds only plain values and the caller's MutableState, so it keeps no state of its own. It is
 * built again each time the dialog content recomposes, and the running flag survives only because
 * it lives in the remember call of DeletePhotoConfirmDialog.
 */
private class DeletePhotoConfirmDialogContent(
    private val title: String,
    private val onDismiss: () -> Unit,
    private val photoUrl: String?,
    private val message: String,
    private val onConfirm: () -> Unit,
    private val confirmButtonText: String,
    private val isRunningText: String,
    private val dismissButtonText: String,
    private val isRunning: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // The card fills the dialog width inside 16dp padding, with 6dp corners and a 12dp shadow.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(6.dp),
            color = Color.White,
            shadowElevation = 12.dp
        ) {
            DeletePhotoConfirmBody(
                title = title,
                onDismiss = onDismiss,
                photoUrl = photoUrl,
                message = message,
                onConfirm = onConfirm,
                confirmButtonText = confirmButtonText,
                isRunningText = isRunningText,
                dismissButtonText = dismissButtonText,
                isRunning = isRunning
            )
        }
    }
}

/**
 * Asks before deleting a photo, showing it. Confirm disables both buttons and shows isRunningText
 * until the caller closes the dialog. The screens show it with showDialog or visible, name the
 * photo imageUrl or photoUrl, onDismiss onDismissRequest, and the texts confirmText
 * (buttonTextConfirm), dismissText (buttonTextDismiss) and loadingText (confirmDialogText).
 */
@Composable
fun DeletePhotoConfirmDialog(
    title: String,
    message: String,
    onConfirm: () -> Unit,
    showDialog: Boolean = false,
    visible: Boolean = false,
    onDismiss: (() -> Unit)? = null,
    onDismissRequest: (() -> Unit)? = null,
    imageUrl: String? = null,
    photoUrl: String? = null,
    confirmText: String? = null,
    buttonTextConfirm: String? = null,
    dismissText: String? = null,
    buttonTextDismiss: String? = null,
    loadingText: String? = null,
    confirmDialogText: String? = null,
) {
    // This is called before the early return and keyed on visibility. When the dialog is hidden
    // and shown again, the key goes from false to true and a fresh false flag is made. Nothing
    // else ever sets the flag back to false.
    val isRunning = remember(showDialog || visible) { mutableStateOf(false) }
    if (!(showDialog || visible)) return
    // onDismiss wins over onDismissRequest. If both are null, closing does nothing, and the dialog
    // stays until the caller clears showDialog and visible.
    val close = onDismiss ?: onDismissRequest ?: {}
    Dialog(onDismissRequest = close) {
        // Each text takes the first non-null of its two parameters, then the default. For example,
        // confirmText null and buttonTextConfirm "Remove" gives "Remove", and both null gives
        // "Delete".
        DeletePhotoConfirmDialogContent(
            title = title,
            onDismiss = close,
            photoUrl = imageUrl ?: photoUrl,
            message = message,
            onConfirm = onConfirm,
            confirmButtonText = confirmText ?: buttonTextConfirm ?: "Delete",
            isRunningText = loadingText ?: confirmDialogText ?: "Deleting...",
            dismissButtonText = dismissText ?: buttonTextDismiss ?: "Cancel",
            isRunning = isRunning
        )()
    }
}

@Composable
private fun DeletePhotoConfirmBody(
    title: String,
    onDismiss: () -> Unit,
    photoUrl: String?,
    message: String,
    onConfirm: () -> Unit,
    confirmButtonText: String,
    isRunningText: String,
    dismissButtonText: String,
    isRunning: MutableState<Boolean>
) {
    // While the flag is true, the cancel click is ignored. A confirm click sets the flag before
    // calling onConfirm, and nothing in this body sets it back.
    ModalDialogFrame(
        title = title,
        onDismiss = onDismiss,
        body = {
            if (photoUrl != null) {
                // Coil loads the photo from the URL asynchronously. It is drawn full width and
                // 160dp tall, and only when imageUrl or photoUrl is non-null.
                Image(
                    painter = rememberAsyncImagePainter(photoUrl),
                    contentDescription = "Photo",
                    modifier = Modifier.fillMaxWidth().height(160.dp)
                )
                // The gap separates the photo from the message and appears only together with the
                // photo.
                Spacer(Modifier.height(12.dp))
            }
            Text(message)
        },
        footer = {
            DialogCancelButton(onClick = { if (!isRunning.value) onDismiss() }, text = dismissButtonText)
            PrimarySubmitButton(
                onClick = {
                    isRunning.value = true
                    onConfirm()
                },
                isRunning = isRunning.value,
                buttonText = confirmButtonText,
                isRunningText = isRunningText
            )
        }
    )
}
