/*
 * A lazy-list item block, called without an index, that shows a SearchCard built from the expenses
 * view model and the navigation controller. The receiver scope goes unused.
 */
package com.evrevik.portal.ui.expenses

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.evrevik.portal.viewmodels.ExpensesViewModel

private class ExpensesSearchItem(
    private val viewModel: ExpensesViewModel,
    private val navController: NavController
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) = SearchCard(viewModel, navController)
}
