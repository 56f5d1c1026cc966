package com.evrevik.portal.ui.clients

import androidx.navigation.NavController
import com.evrevik.portal.navigation.RouteBuilder
import kotlin.jvm.internal.Ref

internal class ClientViewNavAction(
    private val navController: NavController,
    private val clientID: Ref.ObjectRef<String>
) : () -> Unit {

    override fun invoke() {
        // Reads clientID.element only when clicked, so later updates to the shared ref apply.
        navController.navigate(
            RouteBuilder.clientView(
                clientID.element
            )
        )
    }
}
