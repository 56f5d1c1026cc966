/*
 * Bundles the view model, access-level string and NavController so that invoking the instance
 * inside a LazyItemScope renders SearchCard with them.
 */
package com.evrevik.portal.ui.clients

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.evrevik.portal.viewmodels.ClientsViewModel

internal class ClientsSearchItem(
    private val viewModel: ClientsViewModel,
    private val accessLevel: String,
    private val navController: NavController
) {
    /**
     * Being an extension on LazyItemScope, this can only be called from within a lazy-list item.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        SearchCard(
            viewModel,
            accessLevel,
            navController
        )
    }
}
