/*
 * Registers the single phones destination on the navigation graph. Its composable block creates
 * client-phone, client and user view models and hands all three to the Phones screen inside
 * MainLayout. Only the layout receives the navController; Phones itself is given none.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideClientPhonesViewModel
import com.evrevik.portal.helpers.provideClientViewModel
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.ui.layout.MainLayout
import com.evrevik.portal.ui.phones.Phones

fun NavGraphBuilder.phoneRoutes(navController: NavHostController) {
    composable(RouteBuilder.phones()) {
        val clientsPhonesViewModel = provideClientPhonesViewModel()
        val clientsViewModel = provideClientViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(
            navController = navController,
            content = { Phones(clientsPhonesViewModel, clientsViewModel, userViewModel) },
        )
    }
}
