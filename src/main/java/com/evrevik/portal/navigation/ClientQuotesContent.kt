/*
 * Renders ClientQuotes for a single client, forwarding a navigation controller and quote, clients
 * and user view models captured by the constructor.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.ClientQuotes
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.QuoteViewModel
import com.evrevik.portal.viewmodels.UserViewModel

internal class ClientQuotesContent(
    private val navController: NavHostController,
    private val clientID: String,
    private val viewModel: QuoteViewModel,
    private val clientsViewModel: ClientsViewModel,
    private val userViewModel: UserViewModel
) {
    /**
     * The operator modifier lets callers render the screen with a plain call such as content().
     */
    @Composable
    operator fun invoke() {
        ClientQuotes(navController, clientID, viewModel, clientsViewModel, userViewModel)
    }
}
