package com.evrevik.portal.ui.client

import androidx.compose.runtime.Composable
import com.evrevik.portal.ui.components.NoResults

/**
 * What the client view lists in place of the client when none was found.
 */
@Composable
internal fun ClientViewNoResultsUI() {
    NoResults("Client not found.")
}
