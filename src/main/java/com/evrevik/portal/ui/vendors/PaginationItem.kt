package com.evrevik.portal.ui.vendors

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.VendorsViewModel

internal class PaginationItem(
    private val viewModel: VendorsViewModel,
    private val currentPageState: State<Int>,
    private val totalPagesState: State<Int>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Reading both states inside this item means a page change recomposes only this item.
        val currentPage = currentPageState.value
        val totalPages = totalPagesState.value

        // Page changes go to the view model, not to local state.
        PaginationBar(
            currentPage,
            totalPages,
            { viewModel.setPage(it) },
        )
    }
}
