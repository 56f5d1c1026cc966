/*
 * Click callback that opens the attachments screen for one work order, using the route
 * RouteBuilder builds from its id.
 */
package com.evrevik.portal.ui.workorders

import androidx.navigation.NavController

import com.evrevik.portal.navigation.RouteBuilder

/** Navigate to work order attachments */
internal class NavigateWorkOrderAttachments(
    private val navController: NavController,
    private val woId: String
) : () -> Unit {
    /**
     * Each call pushes another destination onto the back stack.
     */
    override operator fun invoke() = navController.navigate(RouteBuilder.workOrderAttachments(woId))
}
