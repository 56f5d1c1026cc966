/*
 * Holds a NavController and one client ID, and when invoked as a no-argument callback navigates to
 * RouteBuilder.clientEdit for that client.
 */
package com.evrevik.portal.ui.clients

import androidx.navigation.NavController
import com.evrevik.portal.navigation.RouteBuilder

internal class ClientEditNavAction(
    private val navController: NavController,
    private val clientID: String
) : () -> Unit {

    override fun invoke() {
        navController.navigate(
            RouteBuilder.clientEdit(
                clientID
            )
        )
    }
}
