/*
 * Callback that, each time it is invoked, sends navController to the route
 * RouteBuilder.workOrderTechList builds from woID.
 */
package com.evrevik.portal.ui.home

import androidx.navigation.NavController
import com.evrevik.portal.navigation.RouteBuilder

internal class NavigateToWorkOrderTechList(
    private val navController: NavController,
    private val woID: String
) : () -> Unit {
    override fun invoke() {
        navController.navigate(RouteBuilder.workOrderTechList(woID))
    }
}
