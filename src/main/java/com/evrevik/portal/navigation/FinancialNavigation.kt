/*
 * Adds the financial destination to a navigation graph, showing FinancialView inside MainLayout
 * with a view model obtained from a helper.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideFinancialViewModel
import com.evrevik.portal.ui.financial.FinancialView
import com.evrevik.portal.ui.layout.MainLayout

fun NavGraphBuilder.financialRoutes(navController: NavHostController) {
    // This route takes no arguments.
    composable(RouteBuilder.financial()) {
        val financialViewModel = provideFinancialViewModel()
        MainLayout(navController = navController) {
            FinancialView(financialViewModel)
        }
    }
}
