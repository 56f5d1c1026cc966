/*
 * Holds a navigation controller, a client ID and two view models, and on each invocation from
 * composable code hands all four, in that same order, to the AddClientNote composable.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.AddClientNote
import com.evrevik.portal.viewmodels.ClientNotesViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel

class AddClientNoteRoute(
    private val navController: NavHostController,
    private val clientID: String,
    private val viewModel: ClientNotesViewModel,
    private val clientsViewModel: ClientsViewModel,
) {
    @Composable
    operator fun invoke() {
        AddClientNote(navController, clientID, viewModel, clientsViewModel)
    }
}
