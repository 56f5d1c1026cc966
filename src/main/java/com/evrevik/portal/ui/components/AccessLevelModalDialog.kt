package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * The caller owns the selection and must feed changes from onAccessLevelChange back in.
 */
@Composable
fun AccessLevelModalDialog(
    show: Boolean,
    title: String? = "Access Level",
    userName: String,
    accessLevel: String,
    selectedAccessLevel: String,
    onAccessLevelChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onSave: () -> Unit
) {
    // When show is false nothing is composed, so the dialog holds no state of its own between
    // openings.
    if (show) {
        // Back press and taps outside the dialog call onDismiss, the same as the content's dismiss
        // action, so closing it that way never calls onSave.
        Dialog(
            onDismissRequest = onDismiss
        ) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                shape = RoundedCornerShape(6.dp),
                color = Color.White,
                shadowElevation = 12.dp
            ) {
                AccessLevelModalDialogContent(
                    title = title,
                    onDismiss = onDismiss,
                    userName = userName,
                    selectedAccessLevel = selectedAccessLevel,
                    onAccessLevelChange = onAccessLevelChange,
                    accessLevel = accessLevel,
                    onSave = onSave
                )
            }
        }
    }
}
