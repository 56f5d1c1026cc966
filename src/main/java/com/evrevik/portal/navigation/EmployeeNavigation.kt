/*
 * Adds the employee section's routes to a navigation graph: a list, a detail view, a create form,
 * an edit form and an attachments screen. Each destination builds its route through RouteBuilder,
 * gets the view models its screen needs, and draws that screen inside MainLayout with the shared
 * NavHostController. The three per-employee routes put an {employeeID} placeholder in the route
 * pattern and read the matching value back from the back stack entry's arguments.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideEmployeeAttachmentsViewModel
import com.evrevik.portal.helpers.provideEmployeeViewModel
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.ui.employees.AddEmployee
import com.evrevik.portal.ui.employees.EditEmployee
import com.evrevik.portal.ui.employees.EmployeeAttachments
import com.evrevik.portal.ui.employees.EmployeeView
import com.evrevik.portal.ui.employees.EmployeesListView
import com.evrevik.portal.ui.layout.MainLayout

/**
 * Meant to be called from a NavHost graph builder; the same navController goes to MainLayout and
 * to every screen, so all of them navigate through one back stack.
 */
fun NavGraphBuilder.employeeRoutes(
    navController: NavHostController
) {
    // Employees List
    composable(RouteBuilder.employees()) {
        val employeesViewModel = provideEmployeeViewModel()
        val userViewModel = provideUserViewModel()
        
        MainLayout(navController) { 
            EmployeesListView(navController, employeesViewModel, userViewModel)
        }
    }

    // Employee View
    composable(RouteBuilder.employeeView("{employeeID}")) { backStackEntry ->
        val employeeId = backStackEntry.arguments?.getString("employeeID") ?: ""
        val employeesViewModel = provideEmployeeViewModel()
        
        MainLayout(navController) { 
            // employeeId is the route's employeeID argument, or an empty string when it is absent,
            // so the screen always gets a non-null String.
            EmployeeView(navController, employeeId, employeesViewModel)
        }
    }

    // Add Employee
    composable(RouteBuilder.createEmployee()) {
        val employeesViewModel = provideEmployeeViewModel()
        val userViewModel = provideUserViewModel()
        
        MainLayout(navController) { 
            AddEmployee(navController, employeesViewModel, userViewModel)
        }
    }

    // Edit Employee
    composable(RouteBuilder.employeeEdit("{employeeID}")) { backStackEntry ->
        val employeeId = backStackEntry.arguments?.getString("employeeID") ?: ""
        val employeesViewModel = provideEmployeeViewModel()
        val userViewModel = provideUserViewModel()
        
        MainLayout(navController) { 
            EditEmployee(navController, employeeId, employeesViewModel, userViewModel)
        }
    }

    // Employee Attachments
    composable(RouteBuilder.employeeAttachments("{employeeID}")) { backStackEntry ->
        val employeeId = backStackEntry.arguments?.getString("employeeID") ?: ""
        // Only this destination also needs the attachments view model, alongside the employee and
        // user ones.
        val attachmentsViewModel = provideEmployeeAttachmentsViewModel()
        val employeesViewModel = provideEmployeeViewModel()
        val userViewModel = provideUserViewModel()
        
        MainLayout(navController) { 
            EmployeeAttachments(
                navController,
                employeeId,
                attachmentsViewModel,
                employeesViewModel,
                userViewModel
            )
        }
    }
}
