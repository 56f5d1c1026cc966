/*
 * Holds the view model, access level and NavController, so that a lazy list item can render
 * SearchCard by calling this object with its LazyItemScope, which the call does not use.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.evrevik.portal.viewmodels.QuoteViewModel

internal class SearchCardItem(
    private val viewModel: QuoteViewModel,
    private val accessLevel: String,
    private val navController: NavController
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SearchCard(
            viewModel = viewModel,
            accessLevel = accessLevel,
            navController = navController
        )
    }
}
