/*
 * Zero-argument action that opens the work order notes route for woID, a plain string fixed at
 * construction.
 */
package com.evrevik.portal.ui.home

import androidx.navigation.NavController

import com.evrevik.portal.navigation.RouteBuilder

internal class WorkOrderNotesNavigation(
    private val navController: NavController,
    private val woID: String
) : () -> Unit {
    override fun invoke() {
        // Navigate to work order notes view
        navController.navigate(RouteBuilder.workOrderNotes(woID))
    }
}
