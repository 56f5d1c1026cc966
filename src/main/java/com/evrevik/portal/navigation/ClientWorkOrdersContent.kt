/*
 * Renders ClientWorkOrders for one client with a navigation controller and work order, clients and
 * user view models captured at construction.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.ClientWorkOrders
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.WorkOrderViewModel

internal class ClientWorkOrdersContent(
    private val navController: NavHostController,
    private val clientID: String,
    private val viewModel: WorkOrderViewModel,
    private val clientsViewModel: ClientsViewModel,
    private val userViewModel: UserViewModel
) {
    @Composable
    operator fun invoke() {
        // Arguments go by position, so a reorder of ClientWorkOrders' parameters must be mirrored
        // here.
        ClientWorkOrders(navController, clientID, viewModel, clientsViewModel, userViewModel)
    }
}
