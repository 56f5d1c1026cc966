/*
 * Holds a navigation controller, a client ID and three view models, and draws ClientUsersListView
 * from them whenever the route object is invoked inside composable code.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.ClientUsersListView
import com.evrevik.portal.viewmodels.ClientUsersViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.UserViewModel

class ClientUsersRoute(
    private val navController: NavHostController,
    private val clientID: String,
    private val viewModel: ClientUsersViewModel,
    private val clientsViewModel: ClientsViewModel,
    private val userViewModel: UserViewModel,
) {
    @Composable
    operator fun invoke() {
        ClientUsersListView(navController, clientID, viewModel, clientsViewModel, userViewModel)
    }
}
