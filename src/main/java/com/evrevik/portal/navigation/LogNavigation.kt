/*
 * Registers the log-viewing destination on a navigation graph: the viewLog route gets a log view
 * model and shows ViewLogScreen inside MainLayout, which receives the same navController.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideLogViewModel
import com.evrevik.portal.ui.layout.MainLayout
import com.evrevik.portal.ui.log.ViewLogScreen

fun NavGraphBuilder.logRoutes(navController: NavHostController){

    composable(
        route = RouteBuilder.viewLog()
    ){
        val model = provideLogViewModel()
        MainLayout(
            navController = navController
        ) {
            ViewLogScreen(viewModel = model)
        }
    }

}
