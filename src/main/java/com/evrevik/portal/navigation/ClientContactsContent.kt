package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.ClientContacts
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ContactsViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * Implements the composable function type, so an instance can be passed where a composable lambda
 * is expected. Its arguments are fixed when it is constructed.
 */
internal class ClientContactsContent(
    val navController: NavHostController,
    val clientID: String,
    val viewModel: ContactsViewModel,
    val clientsViewModel: ClientsViewModel,
    val userViewModel: UserViewModel
) : @Composable () -> Unit{
    @Composable
    override fun invoke() {
        ClientContacts(navController, clientID, viewModel, clientsViewModel, userViewModel)
    }
}
