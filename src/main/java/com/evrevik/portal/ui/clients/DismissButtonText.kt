package com.evrevik.portal.ui.clients

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Label of the dismiss button in the move-client dialog.
internal class DismissButtonText(
    private val dismissButtonText: String,
) {
    /**
     * The RowScope receiver means this can only be called inside row content, such as a button's
     * slot.
     */
    @Composable
    fun RowScope.Content() {
        Text(dismissButtonText)
    }
}
