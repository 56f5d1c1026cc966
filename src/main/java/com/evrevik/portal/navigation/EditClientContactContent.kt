/*
 * Renders EditClientContact for the contact whose ID was given at construction, together with a
 * navigation controller and contacts and clients view models.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.EditClientContact
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ContactsViewModel

internal class EditClientContactContent(
    private val navController: NavHostController,
    private val contactID: String,
    private val viewModel: ContactsViewModel,
    private val clientsViewModel: ClientsViewModel
) {
    @Composable
    operator fun invoke() {
        // Positional arguments must follow EditClientContact's parameter order.
        EditClientContact(navController, contactID, viewModel, clientsViewModel)
    }
}
