/*
 * Captures the navigation controller, the client ID and three view models when built, and calling
 * the instance inside a composition passes them unchanged to ClientAttachments.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.ClientAttachments
import com.evrevik.portal.viewmodels.ClientAttachmentsViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.UserViewModel

class ClientAttachmentsRoute(
    private val navController: NavHostController,
    private val clientID: String,
    private val viewModel: ClientAttachmentsViewModel,
    private val clientsViewModel: ClientsViewModel,
    private val userViewModel: UserViewModel,
) {
    @Composable
    operator fun invoke() {
        ClientAttachments(navController, clientID, viewModel, clientsViewModel, userViewModel)
    }
}
