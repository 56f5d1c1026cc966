/*
 * Renders AddWorkOrder with a client ID, location ID, navigation controller and three view models
 * that are fixed when the instance is constructed.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.AddWorkOrder
import com.evrevik.portal.viewmodels.ClientLocationsViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.WorkOrderViewModel

internal class AddWorkOrderContent(
    private val navController: NavHostController,
    private val clientID: String,
    private val locationID: String,
    private val workOrderViewModel: WorkOrderViewModel,
    private val clientViewModel: ClientsViewModel,
    private val locationsViewModel: ClientLocationsViewModel
) {
    @Composable
    operator fun invoke() {
        // Both IDs are Strings passed by position, so swapping them here or in AddWorkOrder's
        // signature would still compile.
        AddWorkOrder(navController, clientID, locationID, workOrderViewModel, clientViewModel, locationsViewModel)
    }
}
