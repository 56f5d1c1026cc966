/*
 * Lazy-list entry that draws the vendor search card, passing it the view model and navigation
 * controller this object was built with.
 */
package com.evrevik.portal.ui.vendors

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import com.evrevik.portal.viewmodels.VendorsViewModel

internal class SearchCardItem(
    private val viewModel: VendorsViewModel,
    private val navController: NavController,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        SearchCard(viewModel, navController)
    }
}
