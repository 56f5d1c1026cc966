/*
 * Registers the location screens: a list of all locations, a create form tied to a client, and an
 * edit form for one location. Route arguments are read from the back stack entry as strings. Each
 * destination builds its view models inside the composable and hands them to a screen wrapped in
 * MainLayout.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideClientViewModel
import com.evrevik.portal.helpers.provideLocationsViewModel
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.ui.layout.MainLayout
import com.evrevik.portal.ui.locations.AddLocation
import com.evrevik.portal.ui.locations.EditLocation
import com.evrevik.portal.ui.locations.LocationsListView
import com.evrevik.portal.viewmodels.ClientLocationsViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.UserViewModel

fun NavGraphBuilder.locationRoutes(navController: NavHostController) {
    composable(RouteBuilder.locations()) {
        val clientLocationsViewModel: ClientLocationsViewModel = provideLocationsViewModel()
        val userViewModel: UserViewModel = provideUserViewModel()
        // Only the list screen also needs the clients view model, alongside the locations and
        // current-user view models.
        val clientsViewModel: ClientsViewModel = provideClientViewModel()

        MainLayout(
            navController
        ) {
            LocationsListView(
                navController,
                clientLocationsViewModel,
                clientsViewModel,
                userViewModel
            )
        }
    }

    // A new location is created under the client named in the route. With no clientID argument,
    // the screen receives an empty string rather than a numeric default.
    composable(RouteBuilder.createLocation("{clientID}")) { backStackEntry ->
        val clientID = backStackEntry.arguments?.getString("clientID") ?: ""
        val clientLocationsViewModel: ClientLocationsViewModel = provideLocationsViewModel()

        MainLayout(
            navController
        ) {
            AddLocation(
                navController,
                clientID,
                clientLocationsViewModel
            )
        }
    }

    // As with clientID, the placeholder name must match the getString key. A missing value becomes
    // "0".
    composable(RouteBuilder.editLocation("{locationID}")) { backStackEntry ->
        val locationID = backStackEntry.arguments?.getString("locationID") ?: "0"
        val clientLocationsViewModel: ClientLocationsViewModel = provideLocationsViewModel()

        MainLayout(
            navController
        ) {
            EditLocation(
                navController,
                locationID,
                clientLocationsViewModel
            )
        }
    }
}
