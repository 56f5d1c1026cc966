/*
 * Holds a NavController and one client ID, and when invoked as a no-argument callback navigates to
 * the route RouteBuilder.createClientWorkOrder builds from that ID. The route is rebuilt on every
 * call.
 */
package com.evrevik.portal.ui.clients

import androidx.navigation.NavController
import com.evrevik.portal.navigation.RouteBuilder

internal class ClientWorkOrderNavAction(
    private val navController: NavController,
    private val clientID: String
) : () -> Unit {

    override fun invoke() {
        // The second argument is always the fixed string "0".
        navController.navigate(
            RouteBuilder.createClientWorkOrder(
                clientID,
                "0"
            )
        )
    }
}
