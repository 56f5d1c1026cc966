package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.ClientPaymentsListView
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.PaymentsViewModel
import com.evrevik.portal.viewmodels.UserViewModel

internal class ClientPaymentsContent(
    private val navController: NavHostController,
    private val clientID: String,
    private val viewModel: PaymentsViewModel,
    private val clientsViewModel: ClientsViewModel,
    private val userViewModel: UserViewModel
) : @Composable () -> Unit{
    @Composable
    override fun invoke() {
        // Named arguments let this call survive reordering of ClientPaymentsListView's parameters.
        // The screen names its ID parameter clientId, not clientID.
        ClientPaymentsListView(navController= navController, clientId =  clientID, viewModel = viewModel, clientsViewModel =  clientsViewModel, userViewModel = userViewModel)
    }
}
