/*
 * Asks for confirmation before locking or unlocking a user in a modal dialog. The public
 * composable merges its two visibility flags and two name parameters, picks wording from the mode,
 * and places the content in a white rounded Surface inside a Dialog. The private composable passes
 * the title, the question and a No/Yes footer to ModalDialogFrame.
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

@Composable
fun LockUnlockModalDialog(
    show: Boolean = false,
    mode: LockUnlockMode,
    userName: String = "",
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    // The users screen names show visible and userName fullName.
    visible: Boolean = false,
    fullName: String? = null,
) {
    // Either flag opens the dialog, so show = false with visible = true still displays it.
    @Suppress("NAME_SHADOWING")
    val show = show || visible
    // A non-null fullName wins, so fullName "Ann Lee" with userName "alee" shows "Ann Lee".
    @Suppress("NAME_SHADOWING")
    val userName = fullName ?: userName
    // While hidden, no Dialog is composed, and the caller owns the flags that show it again.
    if (!show) return

    // Any mode other than LOCK gets the unlock wording.
    val title = if (mode == LockUnlockMode.LOCK) "Lock User" else "Unlock User"
    val questionText = if (mode == LockUnlockMode.LOCK) "Are you sure you want to lock" else "Are you sure you want to unlock"

    // Nothing here clears show or visible, so onDismiss has to hide the dialog.
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(6.dp),
            color = Color.White,
            shadowElevation = 12.dp
        ) {
            LockUnlockModalDialogContent(
                title = title,
                onDismiss = onDismiss,
                questionText = questionText,
                userName = userName,
                onConfirm = onConfirm
            )
        }
    }
}

@Composable
private fun LockUnlockModalDialogContent(
    title: String,
    onDismiss: () -> Unit,
    questionText: String,
    userName: String,
    onConfirm: () -> Unit
) {
    ModalDialogFrame(
        title = title,
        onDismiss = onDismiss,
        body = { Text("$questionText $userName?") },
        footer = {
            DialogCancelButton(onDismiss, "No")
            Button(onClick = onConfirm, shape = RoundedCornerShape(4.dp)) {
                Text("Yes")
            }
        }
    )
}
