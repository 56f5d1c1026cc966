/*
 * Renders ClientView for one client ID with a navigation controller and two view models fixed at
 * construction.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.ClientView
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.UserViewModel

internal class ClientViewContent(
    private val navController: NavHostController,
    private val clientID: String,
    private val viewModel: ClientsViewModel,
    private val userViewModel: UserViewModel
) {
    @Composable
    operator fun invoke() {
        // Every argument is named, so parameter order in ClientView does not matter.
        ClientView(navController = navController, clientID = clientID, viewModel = viewModel, userViewModel = userViewModel)
    }

}
