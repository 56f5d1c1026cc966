/*
 * Click callback that opens the SOW screen for the work order whose id it was built with.
 */
package com.evrevik.portal.ui.workorders

import androidx.navigation.NavController

import com.evrevik.portal.navigation.RouteBuilder

/** Navigate to work order SOW */
internal class NavigateWorkOrderSow(
    private val navController: NavController,
    private val woId: String
) : () -> Unit {
    /**
     * The id is fixed at construction, so one instance targets one order.
     */
    override operator fun invoke() = navController.navigate(RouteBuilder.workOrderSow(woId))
}
