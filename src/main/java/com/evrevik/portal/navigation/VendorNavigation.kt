/*
 * Registers the vendor screens on a navigation graph: a list, which also takes a user view model,
 * a create form with no route argument and an edit form tied to a vendor ID. Each screen is drawn
 * inside MainLayout with the shared NavHostController.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.helpers.provideVendorsViewModel
import com.evrevik.portal.ui.layout.MainLayout
import com.evrevik.portal.ui.vendors.AddVendor
import com.evrevik.portal.ui.vendors.EditVendor
import com.evrevik.portal.ui.vendors.VendorsListView

fun NavGraphBuilder.vendorRoutes(navController: NavHostController) {
    composable(route = RouteBuilder.vendors()) {
        val model = provideVendorsViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController) {
            VendorsListView(navController, model, userViewModel)
        }
    }

    composable(route = RouteBuilder.createVendor()) {
        val model = provideVendorsViewModel()
        MainLayout(navController) {
            AddVendor(navController, model)
        }
    }

    // The route is built with the literal "{vendorID}" and read back under that name; if it is
    // absent, EditVendor gets "0".
    composable(route = RouteBuilder.editVendor("{vendorID}")) { backStackEntry ->
        val vendorID = backStackEntry.arguments?.getString("vendorID") ?: "0"
        val model = provideVendorsViewModel()
        MainLayout(navController) {
            EditVendor(vendorID, model)
        }
    }
}
