/*
 * Registers six profile destinations in a navigation graph, each keyed by a route string from
 * RouteBuilder. Each destination obtains the view models its screen needs, wraps the screen in
 * MainLayout and passes both the same navController.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideProfileViewModel
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.ui.layout.MainLayout
import com.evrevik.portal.ui.profile.ChangeEmail
import com.evrevik.portal.ui.profile.ChangePassword
import com.evrevik.portal.ui.profile.EditAccount
import com.evrevik.portal.ui.profile.EditAddress
import com.evrevik.portal.ui.profile.EditAvatar
import com.evrevik.portal.ui.profile.EditPreferences

/**
 * As a NavGraphBuilder extension, this can only be called inside a navigation graph builder block,
 * such as a NavHost content lambda.
 */
fun NavGraphBuilder.profileRoutes(navController: NavHostController) {
    composable(RouteBuilder.account()) {
        // View models are obtained inside the destination lambda and handed to the screen as
        // arguments. The account screen is the only one here that receives both kinds.
        val profileViewModel = provideProfileViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController) {
            EditAccount(navController, profileViewModel, userViewModel)
        }
    }

    composable(RouteBuilder.address()) {
        val profileViewModel = provideProfileViewModel()
        MainLayout(navController) {
            EditAddress(navController, profileViewModel)
        }
    }

    // The security route renders the password-change screen with only the user view model.
    composable(RouteBuilder.security()) {
        val userViewModel = provideUserViewModel()
        MainLayout(navController) {
            ChangePassword(navController, userViewModel)
        }
    }

    composable(RouteBuilder.changeEmail()) {
        val userViewModel = provideUserViewModel()
        MainLayout(navController) {
            ChangeEmail(navController, userViewModel)
        }
    }

    composable(RouteBuilder.avatar()) {
        val userViewModel = provideUserViewModel()
        MainLayout(navController) {
            EditAvatar(navController, userViewModel)
        }
    }

    // Preferences, like the email and avatar screens, depends on the user view model alone.
    composable(RouteBuilder.preferences()) {
        val userViewModel = provideUserViewModel()
        MainLayout(navController) {
            EditPreferences(navController, userViewModel)
        }
    }
}
