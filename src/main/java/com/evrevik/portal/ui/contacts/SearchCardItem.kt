/*
 * Places the contacts SearchCard in a lazy list as a single item. The view model, navigation
 * controller and client ID are passed through unchanged.
 */
package com.evrevik.portal.ui.contacts

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import com.evrevik.portal.viewmodels.ContactsViewModel

/** Renders the search card for Contacts. */
internal class SearchCardItem(
    private val viewModel: ContactsViewModel,
    private val navController: NavController,
    private val clientID: String
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The stored clientID becomes SearchCard's clientId argument, so the two names hold the
        // same value.
        SearchCard(viewModel = viewModel, navController = navController, clientId = clientID)
    }
}
