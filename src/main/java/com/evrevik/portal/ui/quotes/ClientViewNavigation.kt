/*
 * A no-argument callback that navigates to the client view route for the parent ID, read from the
 * shared holder each time it is invoked.
 */
package com.evrevik.portal.ui.quotes

import androidx.navigation.NavController

import com.evrevik.portal.navigation.RouteBuilder

import kotlin.jvm.internal.Ref

internal class ClientViewNavigation(
    private val navController: NavController, private val parentID: Ref.ObjectRef<String>
) : () -> Unit {

    override fun invoke() {
        navController.navigate(RouteBuilder.clientView(parentID.element))
    }
}
