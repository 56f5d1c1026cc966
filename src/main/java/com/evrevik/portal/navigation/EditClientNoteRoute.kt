/*
 * Stores a navigation controller, a note ID and two view models, and hands them in order to
 * EditClientNote each time the instance is invoked from composable code.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.EditClientNote
import com.evrevik.portal.viewmodels.ClientNotesViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel

class EditClientNoteRoute(
    private val navController: NavHostController,
    private val noteID: String,
    private val viewModel: ClientNotesViewModel,
    private val clientsViewModel: ClientsViewModel,
) {
    @Composable
    operator fun invoke() {
        EditClientNote(navController, noteID, viewModel, clientsViewModel)
    }
}
