package com.evrevik.portal.ui.clients

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda here is one shared instance, created once rather than per composition.
 */
object `ComposableSingletons$LookupKt` {
    /**
     * The empty body means an item using this emits no UI.
     */
    internal val lambda_1: @Composable LazyItemScope.() -> Unit = {
    }

    // Content of the "Select" button
    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Text("Select", color = MaterialTheme.colorScheme.onPrimary)
    }
}
