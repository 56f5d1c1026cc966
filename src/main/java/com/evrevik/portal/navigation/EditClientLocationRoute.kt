/*
 * Holds a navigation controller, a location ID and two view models, and renders EditClientLocation
 * with them on invocation; here the ID passed names a location rather than a client.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.EditClientLocation
import com.evrevik.portal.viewmodels.ClientLocationsViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel

class EditClientLocationRoute(
    private val navController: NavHostController,
    private val locationID: String,
    private val viewModel: ClientLocationsViewModel,
    private val clientsViewModel: ClientsViewModel,
) {
    @Composable
    operator fun invoke() {
        EditClientLocation(navController, locationID, viewModel, clientsViewModel)
    }
}
