/*
 * Registers the three expense screens in a navigation graph: a list, a create form and an edit
 * form. Each destination gets its view models from helper calls and wraps its screen in MainLayout
 * with the shared NavHostController. Only the edit route carries an argument, the expense ID.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideExpenseCategoriesViewModel
import com.evrevik.portal.helpers.provideExpensesViewModel
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.helpers.provideWorkOrderViewModel
import com.evrevik.portal.ui.expenses.CreateExpense
import com.evrevik.portal.ui.expenses.EditExpense
import com.evrevik.portal.ui.expenses.ExpensesListView
import com.evrevik.portal.ui.layout.MainLayout

fun NavGraphBuilder.expenseRoutes(navController: NavHostController) {
    // Expenses
    composable(RouteBuilder.expenses()) {
        // The list and create destinations both hand navController to their screens, so those
        // screens can navigate onward themselves.
        val expensesViewModel = provideExpensesViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController = navController) {
            ExpensesListView(navController, expensesViewModel, userViewModel)
        }
    }

    // Create Expense
    composable(RouteBuilder.createExpense()) {
        val expensesViewModel = provideExpensesViewModel()
        val categoriesViewModel = provideExpenseCategoriesViewModel()
        val workOrderViewModel = provideWorkOrderViewModel()
        MainLayout(navController = navController) {
            CreateExpense(navController, expensesViewModel, categoriesViewModel, workOrderViewModel)
        }
    }

    // Edit Expense
    composable(RouteBuilder.editExpense("{expenseID}")) { backStackEntry ->
        val expenseID = backStackEntry.arguments?.getString("expenseID") ?: "0"
        // The ID read just above comes from the {expenseID} segment of the route and stays a
        // string; a missing argument yields "0" rather than null.
        val expensesViewModel = provideExpensesViewModel()
        val categoriesViewModel = provideExpenseCategoriesViewModel()
        val workOrderViewModel = provideWorkOrderViewModel()
        MainLayout(navController = navController) {
            // Unlike CreateExpense, EditExpense gets no navController, only the ID and the three
            // view models.
            EditExpense(expenseID, expensesViewModel, categoriesViewModel, workOrderViewModel)
        }
    }
}
