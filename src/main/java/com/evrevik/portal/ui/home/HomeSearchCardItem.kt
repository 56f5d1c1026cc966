/*
 * Renders one search result card for a lazy list, choosing the quote card or the work order card
 * by a flag fixed at construction.
 */
package com.evrevik.portal.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavController

import com.evrevik.portal.viewmodels.HomeViewModel

internal class HomeSearchCardItem(
    private val isQuoteView: Boolean,
    private val viewModel: HomeViewModel,
    private val navController: NavController,
    private val accessLevel: State<String>,
) {
    @Composable
    fun Content(item: LazyItemScope) {
        // Reading accessLevel.value during composition means a change to that state recomposes the
        // card, which then gets the new level.
        if (isQuoteView) {
            QuoteSearchCard(viewModel, accessLevel.value, navController)
        } else {
            WorkOrderSearchCard(viewModel, accessLevel.value, navController)
        }
    }
}
