/*
 * Registers the parts screens on a navigation graph: a list, a creation form and an editor keyed
 * by part ID. Each destination obtains its parts and categories view models through the provide
 * helpers when composed. Every screen sits inside MainLayout with the shared NavHostController.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideCategoriesViewModel
import com.evrevik.portal.helpers.providePartsViewModel
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.ui.layout.MainLayout
import com.evrevik.portal.ui.parts.AddPart
import com.evrevik.portal.ui.parts.EditPart
import com.evrevik.portal.ui.parts.PartsListView

fun NavGraphBuilder.partRoutes(navController: NavHostController) {
    // Only the list screen also receives the user view model; the add and edit screens get parts
    // and categories alone.
    composable(RouteBuilder.parts()) {
        val partsViewModel = providePartsViewModel()
        val categoriesViewModel = provideCategoriesViewModel()
        val userViewModel = provideUserViewModel()

        MainLayout(navController = navController) {
            PartsListView(
                navController = navController,
                viewModel = partsViewModel,
                categoriesViewModel = categoriesViewModel,
                userViewModel = userViewModel
            )
        }
    }

    // Unlike note creation, this route takes no path argument, so its pattern is used as it
    // stands.
    composable(RouteBuilder.createPart()) {
        val partsViewModel = providePartsViewModel()
        val categoriesViewModel = provideCategoriesViewModel()

        MainLayout(navController = navController) {
            AddPart(
                navController = navController,
                viewModel = partsViewModel,
                categoriesViewModel = categoriesViewModel
            )
        }
    }

    // The "{partID}" placeholder is filled from the matched path segment, and a missing value
    // defaults to the string "0"; EditPart is not handed the navController.
    composable(RouteBuilder.editPart("{partID}")) { entry ->
        val partId = entry.arguments?.getString("partID") ?: "0"
        val partsViewModel = providePartsViewModel()
        val categoriesViewModel = provideCategoriesViewModel()

        MainLayout(navController = navController) {
            EditPart(
                partID = partId,
                viewModel = partsViewModel,
                categoriesViewModel = categoriesViewModel
            )
        }
    }
}
