/*
 * Places the search card, built from the view model and nav controller, as one entry of a lazy
 * list.
 */
package com.evrevik.portal.ui.items

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import com.evrevik.portal.viewmodels.ItemsViewModel

internal class ItemsListSearchContent(
    private val viewModel: ItemsViewModel,
    private val navController: NavController,
) {
    @Composable
    fun invoke(lazyItemScope: LazyItemScope) {
        SearchCard(viewModel, navController)
    }
}
