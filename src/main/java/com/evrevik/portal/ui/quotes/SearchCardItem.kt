/*
 * A lazy-list item that renders SearchCard with the same view model, access level and navigation
 * controller, adding nothing of its own.
 */
package com.evrevik.portal.ui.quotes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import com.evrevik.portal.viewmodels.QuoteViewModel

@Composable
fun LazyItemScope.SearchCardItem(
    viewModel: QuoteViewModel,
    accessLevel: String,
    navController: NavController
) {
    SearchCard(viewModel, accessLevel, navController)
}
