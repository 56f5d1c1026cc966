package com.evrevik.portal.ui.workorders

import androidx.navigation.NavController
import kotlin.jvm.internal.Ref

import com.evrevik.portal.navigation.RouteBuilder

/** Navigate to the client view of the parent client */
internal class NavigateClientView(
    private val navController: NavController,
    private val parentId: Ref.ObjectRef<String>
) : () -> Unit {
    /**
     * Reads parentId.element at click time, so later assignments to the shared reference take
     * effect.
     */
    override operator fun invoke(): Unit =
        navController.navigate(RouteBuilder.clientView(parentId.element))
}
