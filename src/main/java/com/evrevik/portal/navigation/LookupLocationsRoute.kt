/*
 * Keeps a navigation controller, a client ID, a source string and two view models, and forwards
 * them to LookupLocationsListView when the instance is invoked in a composition.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.locations.LookupLocationsListView
import com.evrevik.portal.viewmodels.ClientLocationsViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel

class LookupLocationsRoute(
    private val navController: NavHostController,
    private val clientID: String,
    private val source: String,
    private val viewModel: ClientLocationsViewModel,
    private val clientViewModel: ClientsViewModel,
    ) {
    @Composable
    operator fun invoke() {
        // clientID and source are both String, so only their position keeps them apart in this
        // call.
        LookupLocationsListView(navController, clientID, source, viewModel, clientViewModel)
    }
}
