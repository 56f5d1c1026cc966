package com.evrevik.portal.ui.employees

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the dismiss button in the move employee dialog.
 */
@Suppress("unused", "FunctionName")
internal class DismissButtonContent(
    private val dismissButtonText: String,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: RowScope) {
        Text(dismissButtonText)
    }
}
