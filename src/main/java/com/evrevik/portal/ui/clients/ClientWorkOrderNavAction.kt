package com.evrevik.portal.ui.clients

import androidx.navigation.NavController
import com.evrevik.portal.navigation.RouteBuilder
import kotlin.jvm.internal.Ref

internal class ClientWorkOrderNavAction(
    private val navController: NavController,
    private val clientID: Ref.ObjectRef<String>
) : () -> Unit {

    override fun invoke() {
        // Reads the ID only when clicked; the second argument is always the fixed string "0".
        navController.navigate(
            RouteBuilder.createClientWorkOrder(
                clientID.element,
                "0"
            )
        )
    }
}
