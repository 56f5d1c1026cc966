/*
 * A no-argument callback that opens the user creation route built from one employee's ID.
 */
package com.evrevik.portal.ui.employees

import androidx.navigation.NavController
import com.evrevik.portal.navigation.RouteBuilder
import kotlin.jvm.internal.Ref

/**
 * Opens the user creation screen for the given employee.
 */
@Suppress("unused", "FunctionName")
internal class NavigateToUserAction(
    private val navController: NavController,
    private val employeeID: Ref.ObjectRef<String>,
) : Function0<Unit> {
    /**
     * The ID is read from the reference on every call, so whatever element holds at click time is
     * used.
     */
    override operator fun invoke() = navController.navigate(RouteBuilder.createUser(employeeID.element))
}
