/*
 * Click handler that navigates to the client view route built from the parent ID it was created
 * with.
 */
package com.evrevik.portal.ui.client

import androidx.navigation.NavController
import com.evrevik.portal.navigation.RouteBuilder

internal class ClientViewNavigation(
    private val navController: NavController,
    private val parentID: String
) : () -> Unit {
    override fun invoke() {
        navController.navigate(RouteBuilder.clientView(parentID))
    }
}
