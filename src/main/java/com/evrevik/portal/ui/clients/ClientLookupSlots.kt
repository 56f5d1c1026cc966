/*
 * Groups composable slot lambdas for reuse: a list item that draws nothing and the select button's
 * label.
 */
package com.evrevik.portal.ui.clients

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ClientLookupSlots {
    /**
     * Emits no UI, for LazyItemScope slots that must be filled but should show nothing.
     */
    internal val emptyItem: @Composable LazyItemScope.() -> Unit = {
    }

    // Content of the "Select" button
    internal val selectButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Select", color = MaterialTheme.colorScheme.onPrimary)
    }
}
