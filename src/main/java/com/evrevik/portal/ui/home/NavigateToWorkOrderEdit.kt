/*
 * Callback that, when invoked, navigates navController to the route RouteBuilder.workOrderEdit
 * builds from woID.
 */
package com.evrevik.portal.ui.home

import androidx.navigation.NavController
import com.evrevik.portal.navigation.RouteBuilder

internal class NavigateToWorkOrderEdit(
    private val navController: NavController,
    private val woID: String
) : () -> Unit {
    override fun invoke() {
        navController.navigate(RouteBuilder.workOrderEdit(woID))
    }
}
