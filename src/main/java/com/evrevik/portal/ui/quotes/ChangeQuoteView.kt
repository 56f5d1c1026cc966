/*
 * Suspends while forwarding the selected view name unchanged to the view model's changeView.
 */
package com.evrevik.portal.ui.quotes

import com.evrevik.portal.viewmodels.QuoteViewModel

suspend fun changeQuoteView(viewModel: QuoteViewModel, selected: String) {
    viewModel.changeView(selected)
}
