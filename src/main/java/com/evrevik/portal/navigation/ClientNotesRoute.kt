/*
 * Stores the navigation controller, the client ID and the three view models given at construction,
 * and draws ClientNotes with them when the instance is invoked in a composition.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.ClientNotes
import com.evrevik.portal.viewmodels.ClientNotesViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.UserViewModel

class ClientNotesRoute(
    private val navController: NavHostController,
    private val clientID: String,
    private val viewModel: ClientNotesViewModel,
    private val clientsViewModel: ClientsViewModel,
    private val userViewModel: UserViewModel,
) {
    @Composable
    operator fun invoke() {
        ClientNotes(navController, clientID, viewModel, clientsViewModel, userViewModel)
    }
}
