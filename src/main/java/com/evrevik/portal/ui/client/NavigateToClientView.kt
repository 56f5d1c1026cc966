/*
 * Opens the client view route for the ID held in a shared reference, which is read on each call
 * rather than at construction.
 */
package com.evrevik.portal.ui.client

import androidx.navigation.NavController
import com.evrevik.portal.navigation.RouteBuilder
import kotlin.jvm.internal.Ref

private class NavigateToClientView(
    private val navController: NavController,
    private val parentID: Ref.ObjectRef<String>
) : () -> Unit {
    override fun invoke() {
        navController.navigate(RouteBuilder.clientView(parentID.element))
    }
}
