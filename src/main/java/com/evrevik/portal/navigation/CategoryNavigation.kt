/*
 * Registers the three category screens (a list, a create form and an edit form) on a navigation
 * graph, each wrapped in MainLayout with the shared controller so the screens can navigate onward.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import com.evrevik.portal.helpers.provideCategoriesViewModel
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.ui.categories.AddCategory
import com.evrevik.portal.ui.categories.CategoriesListView
import com.evrevik.portal.ui.categories.EditCategory
import com.evrevik.portal.ui.layout.MainLayout

fun NavGraphBuilder.categoryRoutes(navController: NavHostController) {
    composable(RouteBuilder.categories()) {
        val model = provideCategoriesViewModel()
        val userModel = provideUserViewModel()
        MainLayout(navController = navController) {
            CategoriesListView(navController, model, userModel)
        }
    }

    composable(RouteBuilder.createCategory()) {
        val model = provideCategoriesViewModel()
        MainLayout(navController = navController) {
            AddCategory(navController, model)
        }
    }

    // The literal placeholder becomes the route's path argument, which is read back below under
    // the same name.
    composable(RouteBuilder.editCategory("{categoryID}")) {
        // If the arguments or the key are absent, the ID string falls back to "0" instead of null.
        val categoryID = it.arguments?.getString("categoryID") ?: "0"
        val model = provideCategoriesViewModel()
        MainLayout(navController = navController) {
            EditCategory(categoryID, model)
        }
    }
}
