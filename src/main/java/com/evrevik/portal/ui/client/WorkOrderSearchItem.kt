/*
 * Draws the search card as one lazy list item, passing through the view model, access level and
 * navigation controller; the scope and index arguments are not used, so any index yields the same
 * card.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.evrevik.portal.viewmodels.WorkOrderViewModel

private class WorkOrderSearchItem(
    private val viewModel: WorkOrderViewModel,
    private val accessLevel: String,
    private val navController: NavController
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int) {
        SearchCard(
            viewModel = viewModel,
            accessLevel = accessLevel,
            navController = navController
        )
    }
}
