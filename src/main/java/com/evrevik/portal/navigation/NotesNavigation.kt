/*
 * Registers the three note screens on a navigation graph: a notes list, a note-creation screen
 * keyed by client ID and a note editor keyed by note ID. Each destination obtains its view models
 * through the provide helpers each time it is composed. It then wraps its screen in MainLayout
 * with the shared NavHostController. Route arguments are read as strings from the back-stack
 * entry's arguments bundle.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideClientNoteViewModel
import com.evrevik.portal.helpers.provideClientViewModel
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.ui.layout.MainLayout
import com.evrevik.portal.ui.notes.AddNote
import com.evrevik.portal.ui.notes.EditNote
import com.evrevik.portal.ui.notes.Notes

fun NavGraphBuilder.noteRoutes(navController: NavHostController) {
    composable(RouteBuilder.notes()) {
        val clientNotesViewModel = provideClientNoteViewModel()
        val clientsViewModel = provideClientViewModel()
        val usersViewModel = provideUserViewModel()

        MainLayout(navController = navController) {
            Notes(
                navController = navController,
                viewModel = clientNotesViewModel,
                clientsViewModel = clientsViewModel,
                userViewModel = usersViewModel
            )
        }
    }

    // The "{clientID}" placeholder turns the route into a pattern, and the matched path segment
    // arrives under the same key; a missing value becomes an empty string, so AddNote always
    // receives a non-null String.
    composable(RouteBuilder.createNote("{clientID}")) { entry ->
        val clientId = entry.arguments?.getString("clientID").orEmpty()
        val clientNotesViewModel = provideClientNoteViewModel()

        MainLayout(navController = navController) {
            AddNote(
                navController = navController,
                clientID = clientId,
                viewModel = clientNotesViewModel
            )
        }
    }

    // A missing noteID falls back to "0" instead of the empty string used by the create route, and
    // EditNote is not passed the navController.
    composable(RouteBuilder.editNote("{noteID}")) { entry ->
        val noteId = entry.arguments?.getString("noteID") ?: "0"
        val clientNotesViewModel = provideClientNoteViewModel()
        val clientsViewModel = provideClientViewModel()

        MainLayout(navController = navController) {
            EditNote(
                noteID = noteId,
                viewModel = clientNotesViewModel,
                clientsViewModel = clientsViewModel
            )
        }
    }
}
