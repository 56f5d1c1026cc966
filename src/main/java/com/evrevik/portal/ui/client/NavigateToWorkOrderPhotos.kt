/*
 * Opens the work order photos route built from the work order ID fixed at construction.
 */
package com.evrevik.portal.ui.client

import androidx.navigation.NavController
import com.evrevik.portal.navigation.RouteBuilder

internal class NavigateToWorkOrderPhotos(
    private val navController: NavController,
    private val woID: String
) : () -> Unit {
    override fun invoke() {
        navController.navigate(RouteBuilder.workOrderPhotos(woID))
    }
}
