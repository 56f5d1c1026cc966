/*
 * Zero-argument action that opens the work order photos route for woID, a plain string fixed when
 * the action is built.
 */
package com.evrevik.portal.ui.home

import androidx.navigation.NavController

import com.evrevik.portal.navigation.RouteBuilder

internal class WorkOrderPhotosNavigation(
    private val navController: NavController,
    private val woID: String
) : () -> Unit {
    override fun invoke() {
        // Navigate to work order photos view
        navController.navigate(RouteBuilder.workOrderPhotos(woID))
    }
}
