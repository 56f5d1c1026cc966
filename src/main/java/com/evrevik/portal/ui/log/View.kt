/*
 * Shows the text held in the log view model's logContent state inside a scrollable card and lets
 * the user delete that log after a confirmation dialog. A launched effect loads the log on first
 * composition. It loads it again whenever a local counter changes. The counter only changes when a
 * delete succeeds, so a successful delete is followed by a fresh load. Results of the delete are
 * reported through a separately obtained toast view model, whose toasts are drawn by the toast
 * host at the end.
 */
package com.evrevik.portal.ui.log

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.theme.AppThemes
import com.evrevik.portal.viewmodels.LogViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

@Composable
fun ViewLogScreen(viewModel: LogViewModel) {
    // Unlike the log view model, which the caller passes in, this one is obtained from the current
    // view model store owner.
    val toast: ToastViewModel = viewModel()
    val content by viewModel.logContent
    var deleteVisible by remember { mutableStateOf(false) }
    // Bumped after a successful delete so the log is reloaded
    val logRefreshKey = remember { mutableIntStateOf(0) }
    // The key starts at 0, so the effect runs once when the screen first composes. Each later
    // increment cancels and restarts it, calling loadLog again.
    LaunchedEffect(logRefreshKey.intValue) {
        viewModel.loadLog()
    }
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        StandardCard(
            header = {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = "View Log", color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                    // The button is disabled while content is empty, which is the same test that
                    // shows the placeholder below, so an empty log cannot be deleted.
                    Button(
                        onClick = { deleteVisible = true },
                        enabled = content.isNotEmpty(),
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = AppThemes.delete, contentColor = Color.White, disabledContainerColor = AppThemes.disabled, disabledContentColor = Color.White.copy(alpha = 0.6f))
                    ) { Text("Delete Log") }
                }
            }
        ) {
            // verticalScroll lets long log text scroll within the card instead of being clipped.
            Box(
                modifier = Modifier.fillMaxSize().background(Color(0xFFF4F4F4)).padding(12.dp).verticalScroll(rememberScrollState())
            ) {
                if (content.isEmpty()) {
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { Text("No log file found.", color = Color.Gray) }
                } else {
                    Text(text = content, fontSize = 14.sp, fontFamily = FontFamily.Monospace)
                }
            }
        }
    }
    // The dialog is composed only while deleteVisible is true, so visible is always passed as true
    // and hiding it means clearing the flag.
    if (deleteVisible) {
        // The dialog is closed before deleteLog reports back. On success the counter goes from,
        // say, 0 to 1, which triggers a reload and a success toast. On error the shown content is
        // left as it was and only an error toast appears.
        DeleteConfirmDialog(
            visible = true, title = "Delete Log",
            message = "Are you sure you want to delete the log file?",
            onDismiss = { deleteVisible = false },
            onDelete = {
                deleteVisible = false
                viewModel.deleteLog(
                    onSuccess = { message -> logRefreshKey.intValue++; toast.showToast(message, ToastType.Success) },
                    onError = { message -> toast.showToast(message, ToastType.Error) }
                )
            },
            deleteText = "Delete", cancelText = "Cancel", deletingText = "Deleting..."
        )
    }
    // Dismissing a toast hands it back to the toast view model's dismissToast.
    ToastHost(toasts = toast.toasts, onDismiss = { toast.dismissToast(it) })
}
