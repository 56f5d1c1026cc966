/*
 * Registers the item screens in a navigation graph: the item list, the create form and the edit
 * form for one item. Each destination obtains its view models when it is composed and wraps its
 * screen in MainLayout, which gets the same navController.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideItemsViewModel
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.ui.items.AddItem
import com.evrevik.portal.ui.items.EditItem
import com.evrevik.portal.ui.items.ItemsListView
import com.evrevik.portal.ui.layout.MainLayout
import com.evrevik.portal.viewmodels.ItemsViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * Call this inside a NavHost graph builder. navController goes to the list and add screens so they
 * can navigate onward, while EditItem gets only the ID and view model.
 */
fun NavGraphBuilder.itemRoutes(navController: NavHostController) {
    composable(RouteBuilder.items()) {
        val itemsViewModel: ItemsViewModel = provideItemsViewModel()
        val userViewModel: UserViewModel = provideUserViewModel()

        MainLayout(navController) {
            ItemsListView(
                navController,
                itemsViewModel,
                userViewModel
            )
        }
    }

    composable(RouteBuilder.createItem()) {
        val itemsViewModel: ItemsViewModel = provideItemsViewModel()

        MainLayout(navController) {
            AddItem(navController, itemsViewModel)
        }
    }

    // The "{itemID}" placeholder and the getString key must use the same name. If the argument is
    // absent, "0" is passed to EditItem.
    composable(RouteBuilder.editItem("{itemID}")) { backStackEntry ->
        val itemID = backStackEntry.arguments?.getString("itemID") ?: "0"
        val itemsViewModel: ItemsViewModel = provideItemsViewModel()

        MainLayout(navController) {
            EditItem(itemID, itemsViewModel)
        }
    }
}
