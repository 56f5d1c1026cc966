package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.evrevik.portal.models.QuotesModel
import com.evrevik.portal.viewmodels.QuoteViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

internal class QuoteListItem(
    private val items: List<QuotesModel>,
    private val toastViewModel: ToastViewModel,
    private val viewModel: QuoteViewModel,
    private val accessLevel: String,
    private val navController: NavController,
    private val quoteToDelete: MutableState<QuotesModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, else this throws IndexOutOfBoundsException.
        val model = items[index]
        val quoteID = model.quoteID.toString()
        // A null parent becomes an empty ID, and client navigation is still built with it.
        val parentID = model.parentID ?: ""
        // Keyed on model, so the same request survives recomposition and is replaced when this
        // index shows a different quote.
        val deleteRequest = remember(model) {
            DeleteQuoteRequest(
                quote = model,
                quoteToDelete = quoteToDelete,
                showDeleteDialog = showDeleteDialog
            )
        }

        QuoteCard(
            toastViewModel = toastViewModel,
            viewModel = viewModel,
            quote = model,
            onClientViewClick = ClientViewNavigation(navController, parentID),
            onQuoteViewClick = QuoteViewNavigation(navController, quoteID),
            onQuoteAttachmentsViewClick = QuoteAttachmentsNavigation(navController, quoteID),
            onQuotePhotosViewClick = QuotePhotosNavigation(navController, quoteID),
            onQuoteSowViewClick = QuoteSowNavigation(navController, quoteID),
            onQuoteNotesViewClick = QuoteNotesNavigation(navController, quoteID),
            onQuoteDetailsViewClick = QuoteDetailsNavigation(navController, quoteID),
            onQuoteEditClick = QuoteEditNavigation(navController, quoteID),
            onDeleteRequest = deleteRequest,
            accessLevel = accessLevel
        )
    }
}
