/*
 * Renders ClientPaymentsListView for one client, using a navigation controller and payments,
 * clients and user view models supplied at construction.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.ClientPaymentsListView
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.PaymentsViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * The properties are vals, so one instance always renders the same client.
 */
internal class ClientPaymentsContent(
    private val navController: NavHostController,
    private val clientID: String,
    private val viewModel: PaymentsViewModel,
    private val clientsViewModel: ClientsViewModel,
    private val userViewModel: UserViewModel
) {
    @Composable
    operator fun invoke() {
        // Named arguments let this call survive reordering of ClientPaymentsListView's parameters.
        ClientPaymentsListView(navController= navController, clientID =  clientID, viewModel = viewModel, clientsViewModel =  clientsViewModel, userViewModel = userViewModel)
    }
}
