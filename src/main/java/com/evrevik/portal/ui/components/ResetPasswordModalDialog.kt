/*
 * A confirmation dialog built from Dialog, Surface and ModalDialogFrame. It keeps no state: Yes
 * only calls onConfirm, and the dialog goes away only when the caller sets visible to false.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * Asks before resetting a user's password; renders nothing while visible is false.
 */
@Composable
fun ResetPasswordModalDialog(
    visible: Boolean,
    fullName: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    if (!visible) return
    // A back press or a tap outside the dialog reaches onDismissRequest, so those, the header X
    // and No all call onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            shape = RoundedCornerShape(6.dp),
            color = Color.White,
            shadowElevation = 12.dp
        ) {
            // The body names the user by fullName exactly as passed in, so an empty name leaves a
            // gap before the question mark.
            ModalDialogFrame(
                title = "Reset Password",
                onDismiss = onDismiss,
                body = { Text("Are you sure you want to reset the password of $fullName?") },
                footer = {
                    DialogCancelButton(onDismiss, "No")
                    Button(onClick = onConfirm, shape = RoundedCornerShape(4.dp)) {
                        Text("Yes")
                    }
                }
            )
        }
    }
}
