/*
 * Shows an empty-results message for whichever main view list is currently selected.
 */
package com.evrevik.portal.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.evrevik.portal.ui.components.NoResults

internal class NoResultsItem(private val currentMainView: MutableState<String>) {
    @Composable
    fun Content(item: LazyItemScope) {
        // Matching is exact and case-sensitive, so "HoldWO" gives "No on hold work orders found."
        // and any view name not listed gives null; reading currentMainView.value here recomposes
        // the item when the view changes.
        val noResultsText =
            when (currentMainView.value) {
                "OpenWO" -> "No open work orders found."
                "HoldWO" -> "No on hold work orders found."
                "CompletedWO" -> "No completed work orders found."
                "CanceledWO" -> "No canceled work orders found."
                "OpenQuote" -> "No open quotes found."
                "ApprovedQuote" -> "No approved quotes found."
                "CanceledQuote" -> "No canceled quotes found."
                "DeniedQuote" -> "No denied quotes found."
                else -> null
            }

        // A null message means nothing is rendered for that view.
        noResultsText?.let { NoResults(it) }
    }
}
