package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.evrevik.portal.ui.components.NoResults

object `ComposableSingletons$ViewKt` {
    /**
     * This needs a LazyItemScope receiver, so it can only run as a lazy list item.
     */
    internal val lambda_1: @Composable LazyItemScope.() -> Unit = {
        NoResults("Client not found.")
    }
}
