/*
 * Registers three contact title destinations on a navigation graph: a list, an add screen and an
 * edit screen, each drawn inside MainLayout with the same NavHostController. Route strings come
 * from RouteBuilder. The edit route embeds a titleID placeholder, which the navigation library
 * fills from the actual path and which is read back from the back stack entry.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideContactTitlesViewModel
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.ui.contact_titles.AddContactTitle
import com.evrevik.portal.ui.contact_titles.EditContactTitle
import com.evrevik.portal.ui.contact_titles.TitlesListView
import com.evrevik.portal.ui.layout.MainLayout

/**
 * Extension function on NavGraphBuilder to encapsulate Contact Title routes.
 */
fun NavGraphBuilder.contactTitleRoutes(navController: NavHostController) {
    // List Routes
    composable(RouteBuilder.contactTitles()) {
        // View models are requested inside each destination's composable body, before MainLayout,
        // and captured by the content lambda.
        val provideContactTitlesViewModel = provideContactTitlesViewModel()
        val provideUserViewModel = provideUserViewModel()
        MainLayout(navController = navController) {
            TitlesListView(
                navController = navController,
                viewModel = provideContactTitlesViewModel,
                userViewModel = provideUserViewModel
            )
        }
    }
    // Add Route
    composable(RouteBuilder.createContactTitle()) {
        val provideContactTitlesViewModel = provideContactTitlesViewModel()
        MainLayout(
            navController = navController
        ) {
            AddContactTitle(
                navController = navController,
                viewModel = provideContactTitlesViewModel
            )
        }
    }

    // Edit Route
    composable(
        RouteBuilder.editContactTitle("{titleID}")
    ) { backStackEntry ->
        val titleId = backStackEntry.arguments?.getString("titleID") ?: "0"
        // The titleId above falls back to "0" when the arguments or the titleID key are missing.
        // Unlike the list and add screens, EditContactTitle gets no navController.
        val provideContactTitlesViewModel = provideContactTitlesViewModel()
        MainLayout(navController = navController) {
            EditContactTitle(
                titleID = titleId,
                viewModel = provideContactTitlesViewModel
            )
        }
    }
}
