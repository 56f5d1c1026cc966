/*
 * Captures a navigation controller, a user ID, a client ID and three view models, and renders
 * EditClientUser with them when the instance is invoked during composition.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.EditClientUser
import com.evrevik.portal.viewmodels.ClientUsersViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.UserViewModel

class EditClientUserRoute(
    private val navController: NavHostController,
    private val userID: String,
    private val clientID: String,
    private val viewModel: ClientUsersViewModel,
    private val clientsViewModel: ClientsViewModel,
    private val userViewModel: UserViewModel,
) {
    @Composable
    operator fun invoke() {
        // userID and clientID are both String, so swapping them here would still compile; their
        // order must match the parameters of EditClientUser.
        EditClientUser(navController, userID, clientID, viewModel, clientsViewModel, userViewModel)
    }
}
