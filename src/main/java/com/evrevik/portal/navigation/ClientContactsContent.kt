package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.ClientContacts
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ContactsViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * Calling an instance renders the client's contacts. Its arguments are fixed when it is
 * constructed.
 */
internal class ClientContactsContent(
    val navController: NavHostController,
    val clientID: String,
    val viewModel: ContactsViewModel,
    val clientsViewModel: ClientsViewModel,
    val userViewModel: UserViewModel
) {
    @Composable
    operator fun invoke() {
        ClientContacts(navController, clientID, viewModel, clientsViewModel, userViewModel)
    }
}
