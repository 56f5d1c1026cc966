/*
 * A lazy-list item that draws the search card for one client's locations, handing it the view
 * model, client ID and navigation controller it holds.
 */
package com.evrevik.portal.ui.locations

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.evrevik.portal.viewmodels.ClientLocationsViewModel

internal class LocationsSearchCardItem(
    private val viewModel: ClientLocationsViewModel,
    private val clientID: String,
    private val navController: NavController
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SearchCard(viewModel, clientID, navController)
    }

}
