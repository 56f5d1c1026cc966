/*
 * Binds a navigation controller, a client ID and two view models when built, then draws the
 * AddClientLocation composable with all four whenever the route object is invoked from composable
 * code.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.AddClientLocation
import com.evrevik.portal.viewmodels.ClientLocationsViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel

class AddClientLocationRoute(
    private val navController: NavHostController,
    private val clientID: String,
    private val viewModel: ClientLocationsViewModel,
    private val clientsViewModel: ClientsViewModel,
) {
    @Composable
    operator fun invoke() {
        AddClientLocation(navController, clientID, viewModel, clientsViewModel)
    }
}
