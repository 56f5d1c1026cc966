package com.evrevik.portal.ui.employees

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.evrevik.portal.viewmodels.EmployeesViewModel

/**
 * List item that shows the search card at the top of the employees list.
 */
@Suppress("unused", "FunctionName")
internal class EmployeesListSearchItem(
    private val viewModel: EmployeesViewModel,
    private val accessLevel: String,
    private val navController: NavController,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: LazyItemScope) {
        SearchCard(viewModel, accessLevel, navController)
    }
}
