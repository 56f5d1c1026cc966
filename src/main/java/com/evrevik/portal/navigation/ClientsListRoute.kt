/*
 * Keeps the navigation controller and the clients and user view models, and renders
 * ClientsListView with them when invoked; unlike the per-client routes, it takes no ID.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.clients.ClientsListView
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.UserViewModel

class ClientsListRoute(
    private val navController: NavHostController,
    private val viewModel: ClientsViewModel,
    private val userViewModel: UserViewModel,
) {
    @Composable
    operator fun invoke() {
        ClientsListView(navController, viewModel, userViewModel)
    }
}
