/*
 * Supplies a lazy-list item showing a pagination bar whose page picks go to the payments view
 * model.
 */
package com.evrevik.portal.ui.payments

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.PaymentsViewModel

internal class PaginationItem(
    private val viewModel: PaymentsViewModel,
    private val currentPage: State<Int>,
    private val totalPages: State<Int>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading both states here makes the item recompose when either changes.
        PaginationBar(currentPage.value, totalPages.value, { page -> viewModel.setPage(page) })
    }
}
