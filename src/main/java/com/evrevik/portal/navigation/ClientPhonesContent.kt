/*
 * Renders ClientPhones for one client with a navigation controller and phones, clients and user
 * view models that are bound when the instance is built.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.ClientPhones
import com.evrevik.portal.viewmodels.ClientPhonesViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.UserViewModel

internal class ClientPhonesContent(
    private val navController: NavHostController,
    private val clientID: String,
    private val viewModel: ClientPhonesViewModel,
    private val clientsViewModel: ClientsViewModel,
    private val userViewModel: UserViewModel
) {
    @Composable
    operator fun invoke() {
        // Positional call: the order here must track ClientPhones' parameter list.
        ClientPhones(navController, clientID, viewModel, clientsViewModel, userViewModel)
    }
}
