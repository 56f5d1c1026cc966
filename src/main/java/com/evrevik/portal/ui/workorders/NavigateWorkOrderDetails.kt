/*
 * Click callback that opens the details screen for the work order whose id it was built with.
 */
package com.evrevik.portal.ui.workorders

import androidx.navigation.NavController

import com.evrevik.portal.navigation.RouteBuilder

/** Navigate to work order details */
internal class NavigateWorkOrderDetails(
    private val navController: NavController,
    private val woId: String
) : () -> Unit {
    /**
     * The route comes from RouteBuilder, so path format lives there.
     */
    override operator fun invoke() = navController.navigate(RouteBuilder.workOrderDetails(woId))
}
