/*
 * Wraps the AddClient screen in a callable object that holds its navigation controller and clients
 * view model, fixed at construction.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.clients.AddClient
import com.evrevik.portal.viewmodels.ClientsViewModel

internal class AddClientContent(
    private val navController: NavHostController,
    private val viewModel: ClientsViewModel
) {
    @Composable
    operator fun invoke() {
        AddClient(navController, viewModel)
    }
}
