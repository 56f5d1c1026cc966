/*
 * Zero-argument action that navigates to the client view route for parentID, reading the shared
 * box's element only when invoked rather than at construction.
 */
package com.evrevik.portal.ui.home

import androidx.navigation.NavController

import com.evrevik.portal.navigation.RouteBuilder

import kotlin.jvm.internal.Ref

internal class ParentClientViewNavigation(
    private val navController: NavController,
    private val parentID: Ref.ObjectRef<String>
) : () -> Unit {
    override fun invoke() {
        // Navigate to client view
        navController.navigate(RouteBuilder.clientView(parentID.element))
    }
}
