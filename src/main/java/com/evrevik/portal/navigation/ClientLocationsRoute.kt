/*
 * Stores a navigation controller, a client ID and three view models, and renders
 * ClientLocationsListView with them each time the instance is invoked during composition.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.ClientLocationsListView
import com.evrevik.portal.viewmodels.ClientLocationsViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.UserViewModel

class ClientLocationsRoute(
    private val navController: NavHostController,
    private val clientID: String,
    private val viewModel: ClientLocationsViewModel,
    private val clientsViewModel: ClientsViewModel,
    private val userViewModel: UserViewModel,
) {
    @Composable
    operator fun invoke() {
        // The arguments are positional, so their order must match the parameter order of
        // ClientLocationsListView.
        ClientLocationsListView(navController, clientID, viewModel, clientsViewModel, userViewModel)
    }
}
