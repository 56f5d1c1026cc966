/*
 * A lazy-list entry that shows the search card and passes it the parts and categories view models
 * and the navigation controller. It takes no index, so it renders the same card wherever it
 * appears.
 */
package com.evrevik.portal.ui.parts

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import com.evrevik.portal.viewmodels.CategoriesViewModel
import com.evrevik.portal.viewmodels.PartsViewModel

/**
 * List item at the top of the parts list that shows the search card.
 */
internal class SearchCardItem(
    private val viewModel: PartsViewModel,
    private val categoriesViewModel: CategoriesViewModel,
    private val navController: NavController
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SearchCard(
            viewModel = viewModel,
            categoriesViewModel = categoriesViewModel,
            navController = navController
        )
    }
}
