/*
 * Registers the user screens on a navigation graph: a list, a create form tied to a parent ID and
 * an edit form tied to a user ID. Each destination gets its view models inside its composable
 * block, then draws its screen inside MainLayout, which is given the same NavHostController.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideClientViewModel
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.ui.layout.MainLayout
import com.evrevik.portal.ui.users.AddUser
import com.evrevik.portal.ui.users.EditUser
import com.evrevik.portal.ui.users.UsersListView

fun NavGraphBuilder.userRoutes(navController: NavHostController) {
    composable(route = RouteBuilder.users()) {
        val model = provideUserViewModel()
        MainLayout(navController) {
            UsersListView(navController, model)
        }
    }

    // The route is built with the literal "{parentID}" and read back under that name; if it is
    // absent, AddUser gets "0".
    composable(route = RouteBuilder.createUser("{parentID}")) { backStackEntry ->
        val parentID = backStackEntry.arguments?.getString("parentID") ?: "0"
        val model = provideUserViewModel()
        val clientViewModel = provideClientViewModel()
        MainLayout(navController) {
            AddUser(navController, parentID, model, clientViewModel)
        }
    }

    composable(route = RouteBuilder.editUser("{userID}")) { backStackEntry ->
        val userID = backStackEntry.arguments?.getString("userID") ?: "0"
        val model = provideUserViewModel()
        MainLayout(navController) {
            EditUser(userID, model)
        }
    }
}
