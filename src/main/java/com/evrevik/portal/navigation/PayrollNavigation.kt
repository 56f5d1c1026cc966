/*
 * Registers three payroll destinations: the payroll list, a create screen and an edit screen keyed
 * by a payrollID route placeholder. Each destination obtains a payroll view model inside its
 * composable block and wraps its screen in MainLayout with the shared navController; only the list
 * also gets a user view model.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.providePayrollViewModel
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.ui.layout.MainLayout
import com.evrevik.portal.ui.payroll.AddPayrollView
import com.evrevik.portal.ui.payroll.EditPayrollView
import com.evrevik.portal.ui.payroll.PayrollView

fun NavGraphBuilder.payrollRoutes(navController: NavHostController) {

    composable(RouteBuilder.payroll()) {
        val payrollViewModel = providePayrollViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(
            navController = navController,
            content = { PayrollView(navController, payrollViewModel, userViewModel) },
        )
    }

    // The create screen receives the navController, while the edit screen below does not.
    composable(RouteBuilder.createPayroll()) {
        val payrollViewModel = providePayrollViewModel()
        MainLayout(
            navController = navController,
            content = { AddPayrollView(navController, payrollViewModel) },
        )
    }

    // The literal "{payrollID}" passed to the builder becomes the route's argument placeholder,
    // read back below by the same key.
    composable(route = RouteBuilder.editPayroll(payrollID = "{payrollID}")) {
        // Absent arguments default to "0", so EditPayrollView gets a non-null id.
        val payrollId = it.arguments?.getString("payrollID") ?: "0"
        val payrollViewModel = providePayrollViewModel()
        MainLayout(
            navController = navController,
            content = { EditPayrollView(payrollId, payrollViewModel) },
        )
    }

}
