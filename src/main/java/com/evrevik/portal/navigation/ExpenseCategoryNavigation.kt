/*
 * Registers the three expense-category destinations (list, create and edit) in a navigation graph.
 * Each destination gets its view models from the provide helpers and draws its screen inside
 * MainLayout with the same navController. The edit destination also reads a categoryID path
 * argument and passes it to its screen.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideExpenseCategoriesViewModel
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.ui.expense_categories.AddCategory
import com.evrevik.portal.ui.expense_categories.CategoriesListView
import com.evrevik.portal.ui.expense_categories.EditCategory
import com.evrevik.portal.ui.layout.MainLayout

/**
 * As a NavGraphBuilder extension, this must be called from inside a NavHost graph builder.
 */
fun NavGraphBuilder.expenseCategoryRoutes(navController: NavHostController) {
    composable(RouteBuilder.expenseCategories()) {
        val expenseCategoriesViewModel = provideExpenseCategoriesViewModel()
        // The list is the only screen here that also gets the user view model.
        val userViewModel = provideUserViewModel()

        MainLayout(navController = navController) {
            CategoriesListView(navController = navController, viewModel = expenseCategoriesViewModel, userViewModel = userViewModel)
        }
    }
    composable(RouteBuilder.createExpenseCategory()) {
        val expenseCategoriesViewModel = provideExpenseCategoriesViewModel()

        MainLayout(navController = navController) {
            AddCategory(navController = navController, viewModel = expenseCategoriesViewModel)
        }
    }

    // The "{categoryID}" placeholder names the path argument, so it must match the key read below,
    // or the lookup finds nothing and the fallback is used.
    composable(RouteBuilder.editExpenseCategory("{categoryID}")) { backStackEntry ->
        // Extract the categoryID from navigation arguments, defaulting to "0"
        val categoryId = backStackEntry.arguments?.getString("categoryID") ?: "0"
        val expenseCategoriesViewModel = provideExpenseCategoriesViewModel()

        MainLayout(navController = navController) {
            EditCategory(categoryID = categoryId, viewModel = expenseCategoriesViewModel)
        }
    }
}
