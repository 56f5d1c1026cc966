/*
 * Registers screen destinations that all render inside AnonymousLayout and share one
 * NavHostController for moving between them. Each destination gets its view models from the
 * provide helpers when it is composed, then passes them to its screen. Two routes read a path
 * argument from the back stack entry; the rest take none.
 */
package com.evrevik.portal.navigation

import androidx.compose.material3.Text
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideClientViewModel
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.ui.account.ChangePassword
import com.evrevik.portal.ui.account.ForgotPassword
import com.evrevik.portal.ui.account.Lookup
import com.evrevik.portal.ui.account.Register
import com.evrevik.portal.ui.account.RegisterExisting
import com.evrevik.portal.ui.account.RegisterNew
import com.evrevik.portal.ui.layout.AnonymousLayout

/**
 * Extension on NavGraphBuilder, so it has to be called inside a NavHost graph builder block.
 */
fun NavGraphBuilder.anonymousRoutes(
    navController: NavHostController
) {
    composable(RouteBuilder.forgotPassword()) {
        val userViewModel = provideUserViewModel()
        AnonymousLayout {
            ForgotPassword(navController, userViewModel)
        }
    }

    // The "{userID}" placeholder arrives as a string; toIntOrNull maps a non-numeric value such as
    // "abc" to null, which shows the message instead of ChangePassword.
    composable(RouteBuilder.changePassword("{userID}")) { backStackEntry ->
        val userID = backStackEntry.arguments?.getString("userID")?.toIntOrNull()
        val userViewModel = provideUserViewModel()
        AnonymousLayout {
            if (userID != null) {
                ChangePassword(navController, userID, userViewModel)
            } else {
                Text("Invalid password reset link or missing user ID")
            }
        }
    }

    composable(RouteBuilder.register()) {
        AnonymousLayout {
            Register(navController)
        }
    }

    composable(RouteBuilder.registerLookup()) {
        val clientViewModel = provideClientViewModel()
        AnonymousLayout {
            Lookup(navController, clientViewModel)
        }
    }

    composable(RouteBuilder.registerNew()) {
        val clientViewModel = provideClientViewModel()
        AnonymousLayout {
            RegisterNew(navController, clientViewModel)
        }
    }

    // A missing clientID becomes an empty string and is passed on as it is, with no null branch
    // like the one for userID.
    composable(RouteBuilder.registerExisting("{clientID}")) { backStackEntry ->
        val clientID = backStackEntry.arguments?.getString("clientID") ?: ""
        val clientViewModel = provideClientViewModel()
        val userViewModel = provideUserViewModel()
        AnonymousLayout {
            RegisterExisting(navController, clientID, clientViewModel, userViewModel)
        }
    }

}
