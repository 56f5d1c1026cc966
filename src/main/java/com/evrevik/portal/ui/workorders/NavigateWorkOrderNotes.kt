/*
 * Click callback that opens the notes screen for the work order whose id it was built with.
 */
package com.evrevik.portal.ui.workorders

import androidx.navigation.NavController

import com.evrevik.portal.navigation.RouteBuilder

/** Navigate to work order notes */
internal class NavigateWorkOrderNotes(
    private val navController: NavController,
    private val woId: String
) : () -> Unit {
    /**
     * Each call pushes another destination onto the back stack.
     */
    override operator fun invoke() = navController.navigate(RouteBuilder.workOrderNotes(woId))
}
