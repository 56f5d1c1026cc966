/*
 * Registers the contacts list and contact edit destinations on a navigation graph, wrapping each
 * screen in MainLayout with the shared NavHostController. Both screens get a contacts view model
 * and a clients view model. Only the list screen also gets a user view model and the
 * navController.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideClientViewModel
import com.evrevik.portal.helpers.provideContactsViewModel
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.ui.contacts.Contacts
import com.evrevik.portal.ui.contacts.EditContact
import com.evrevik.portal.ui.layout.MainLayout

/**
 * Extension function on NavGraphBuilder to encapsulate Contact routes.
 */
fun NavGraphBuilder.contactRoutes(navController: NavHostController) {
    // List route
    composable(RouteBuilder.contacts()) {
        // Three view models are requested here, before MainLayout, and captured by the content
        // lambda that renders Contacts.
        val provideContactsViewModel = provideContactsViewModel()
        val provideClientViewModel = provideClientViewModel()
        val provideUserViewModel = provideUserViewModel()
        MainLayout(navController = navController) {
            Contacts(
                navController = navController,
                viewModel = provideContactsViewModel,
                clientsViewModel = provideClientViewModel,
                userViewModel = provideUserViewModel
            )
        }
    }

    // Edit route
    composable(
        RouteBuilder.editContact("{contactID}")
    ) { backStackEntry ->
        val contactId = backStackEntry.arguments?.getString("contactID") ?: "0"
        // The contactId above comes from the {contactID} path segment. If the arguments or the key
        // are missing, it becomes "0", and EditContact receives that value as the id.
        val provideContactsViewModel = provideContactsViewModel()
        val provideClientViewModel = provideClientViewModel()
        MainLayout(navController = navController) {
            EditContact(
                contactID = contactId,
                viewModel = provideContactsViewModel,
                clientsViewModel = provideClientViewModel
            )
        }
    }
}
