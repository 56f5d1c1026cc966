/*
 * Wraps the search card as a list item, passing through the view model, quote ID, access level and
 * navigation controller it was built with.
 */
package com.evrevik.portal.ui.quotes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.evrevik.portal.viewmodels.QuoteNotesViewModel

/**
 * All inputs are fixed at construction, so each call renders the card with the same arguments.
 */
internal class NotesSearchCardItem(
    private val viewModel: QuoteNotesViewModel,
    private val quoteID: Int,
    private val accessLevel: String,
    private val navController: NavController
) {
    @Composable operator fun invoke(thisScope: LazyItemScope) {
        SearchCard(
            viewModel = viewModel,
            quoteID = quoteID,
            accessLevel = accessLevel,
            navController = navController
        )
    }
}
