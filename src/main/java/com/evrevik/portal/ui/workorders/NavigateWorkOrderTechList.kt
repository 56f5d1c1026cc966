/*
 * Click callback that opens the tech list screen for the work order whose id it was built with.
 */
package com.evrevik.portal.ui.workorders

import androidx.navigation.NavController

import com.evrevik.portal.navigation.RouteBuilder

/** Navigate to work order tech list */
internal class NavigateWorkOrderTechList(
    private val navController: NavController,
    private val woId: String
) : () -> Unit {
    /**
     * Each call pushes another destination onto the back stack.
     */
    override operator fun invoke() = navController.navigate(RouteBuilder.workOrderTechList(woId))
}
