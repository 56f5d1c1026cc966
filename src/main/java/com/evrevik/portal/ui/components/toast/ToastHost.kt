package com.evrevik.portal.ui.components.toast

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ToastHost(
    modifier: Modifier = Modifier,
    toasts: List<Pair<String, ToastType>>,
    onToastDismissed: (index: Int) -> Unit
) {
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
        // those after it.
        toasts.forEachIndexed { index, toast ->
            ToastMessage(
                message = toast.first,
                type = toast.second,
                onDismiss = { onToastDismissed(index) }
            )
        }
    }
}
