/*
 * Keeps a navigation controller, a source string and the clients view model, and passes all three
 * to ClientLookupListView whenever the route is invoked from a composable.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.clients.ClientLookupListView
import com.evrevik.portal.viewmodels.ClientsViewModel

class ClientLookupRoute(
    private val navController: NavHostController,
    private val source: String,
    private val viewModel: ClientsViewModel,
    ) {
    @Composable
    operator fun invoke() {
        ClientLookupListView(navController, source, viewModel)
    }
}
