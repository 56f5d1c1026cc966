/*
 * Renders AddQuote with a client ID, location ID, navigation controller and three view models
 * fixed at construction.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.AddQuote
import com.evrevik.portal.viewmodels.ClientLocationsViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.QuoteViewModel

internal class AddQuoteContent(
    private val navController: NavHostController,
    private val clientID: String,
    private val locationID: String,
    private val quoteViewModel: QuoteViewModel,
    private val clientViewModel: ClientsViewModel,
    private val locationsViewModel: ClientLocationsViewModel
) {
    @Composable
    operator fun invoke() {
        // Mixing named then positional arguments compiles only while each named one keeps its
        // position, so these three must stay AddQuote's first parameters.
        AddQuote(navControler = navController, clientId = clientID, clientLocationID = locationID, this.quoteViewModel, this.clientViewModel, this.locationsViewModel)
    }
}
