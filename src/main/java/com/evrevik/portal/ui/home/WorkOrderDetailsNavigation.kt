/*
 * Zero-argument action that opens the work order details route for woID, a plain string fixed when
 * the action is built.
 */
package com.evrevik.portal.ui.home

import androidx.navigation.NavController

import com.evrevik.portal.navigation.RouteBuilder

internal class WorkOrderDetailsNavigation(
    private val navController: NavController,
    private val woID: String
) : () -> Unit {
    override fun invoke() {
        // Navigate to work order details view
        navController.navigate(RouteBuilder.workOrderDetails(woID))
    }
}
