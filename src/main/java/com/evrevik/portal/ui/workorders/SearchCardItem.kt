/*
 * Lazy list item that renders the search card, handing on the view model, access level and
 * navigation controller it was built with.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import com.evrevik.portal.viewmodels.WorkOrderViewModel

// SearchCardItem: invoke passes through to SearchCard
internal class SearchCardItem(
    private val viewModel: WorkOrderViewModel,
    private val accessLevel: String,
    private val navController: NavController
) {
    /**
     * As a LazyItemScope extension, it can only be called inside a lazy list item.
     */
    @Composable
    fun LazyItemScope.invoke() {
        SearchCard(viewModel, accessLevel, navController)
    }
}
