/*
 * Adapts SearchCard to a lazy-list item slot: each call passes the view model, client ID and
 * navigation controller this object was built with straight through to SearchCard.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.evrevik.portal.viewmodels.ClientLocationsViewModel

/** List item that shows the location search card. */
internal class SearchCardItem(
    private val viewModel: ClientLocationsViewModel,
    private val clientID: String,
    private val navController: NavController
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        SearchCard(viewModel, clientID, navController)
    }
}
