/*
 * Shows the vendor list's pagination bar at currentPage of totalPages, sending picked pages to
 * viewModel.setPage.
 */
package com.evrevik.portal.ui.vendors

import androidx.compose.runtime.Composable

import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.VendorsViewModel

/**
 * The pager under the vendor list.
 */
@Composable
internal fun PageIndicator(
    viewModel: VendorsViewModel,
    currentPage: Int,
    totalPages: Int,
) {
    // The arguments are positional: page, then total, then the callback.
    PaginationBar(
        currentPage,
        totalPages,
        { viewModel.setPage(it) },
    )
}
