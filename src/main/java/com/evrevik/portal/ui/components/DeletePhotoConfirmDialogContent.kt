package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Holds every argument for the delete-photo dialog card so it can be drawn later by calling the
 * instance.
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
