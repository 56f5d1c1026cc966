package com.evrevik.portal.ui.components.toast

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The screens pass the list as toasts (or messages, messageToasts, alerts) and the dismissal as
 * onDismiss (or onToastDismissed, dismiss, dismissToast, onDismissToast, onRemove,
 * onToastDismiss, onToastFinished); a missing dismissal only hides the toast.
 */
@Composable
fun ToastHost(
    toasts: List<Pair<String, ToastType>> = emptyList(),
    onDismiss: ((index: Int) -> Unit)? = null,
    modifier: Modifier = Modifier,
    messages: List<Pair<String, ToastType>>? = null,
    messageToasts: List<Pair<String, ToastType>>? = null,
    alerts: List<Pair<String, ToastType>>? = null,
    onToastDismissed: ((index: Int) -> Unit)? = null,
    dismiss: ((index: Int) -> Unit)? = null,
    dismissToast: ((index: Int) -> Unit)? = null,
    onDismissToast: ((index: Int) -> Unit)? = null,
    onRemove: ((index: Int) -> Unit)? = null,
    onToastDismiss: ((index: Int) -> Unit)? = null,
    onToastFinished: ((index: Int) -> Unit)? = null,
) {
    @Suppress("NAME_SHADOWING")
    val toasts = messages ?: messageToasts ?: alerts ?: toasts
    @Suppress("NAME_SHADOWING")
    val onToastDismissed = onDismiss ?: onToastDismissed ?: dismiss ?: dismissToast ?:
        onDismissToast ?: onRemove ?: onToastDismiss ?: onToastFinished ?: {}
    // Fills the width inside a 16dp inset, then shrinks to the toasts' size and pins them to the
    // top-right corner.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp)
            .wrapContentSize(Alignment.TopEnd),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The index is the toast's position in the list as last composed, so removing one shifts
        // those after it. Each shown toast is its own Pair, so keying on its identity keeps a
        // toast's state with it, also beside an equal one.
        toasts.forEachIndexed { index, toast ->
            key(System.identityHashCode(toast)) {
                ToastMessage(
                    message = toast.first,
                    type = toast.second,
                    onDismiss = { onToastDismissed(index) }
                )
            }
        }
    }
}
