/*
 * Supplies a lazy list item that shows the "No users found." placeholder through NoResults.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.evrevik.portal.ui.components.NoResults

internal val UsersNoResultsItem: @Composable LazyItemScope.() -> Unit = {
  NoResults("No users found.")
}
