/*
 * Holds the navigation controller, client id and two view models given at construction, and passes
 * them unchanged to the EditClient screen.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.EditClient
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * Composable content for editing a specific Client.
 */
internal class ClientEditRoute(
    private val navController: NavHostController,
    private val clientId: String,
    private val viewModel: ClientsViewModel,
    private val userViewModel: UserViewModel
) {
    /**
     * Content is composable, so it must be called from composition; each recomposition calls
     * EditClient again with the same stored values.
     */
    @Composable
    fun Content() {
        EditClient(
            navController = navController,
            clientID = clientId,
            viewModel = viewModel,
            userViewModel = userViewModel
        )
    }
}
