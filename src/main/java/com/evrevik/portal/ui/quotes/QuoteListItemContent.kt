package com.evrevik.portal.ui.quotes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.evrevik.portal.models.QuotesModel
import com.evrevik.portal.viewmodels.QuoteViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * Renders the card for one quote in a lazy list. Copy and delete only store the quote and raise a
 * flag in the shared MutableState holders, so the dialogs are shown by whoever owns that state.
 */
class QuoteListItemContent(
    private val items: List<QuotesModel>,
    private val toastViewModel: ToastViewModel,
    private val viewModel: QuoteViewModel,
    private val accessLevel: String,
    private val navController: NavController,
    private val quoteToCopy: MutableState<QuotesModel?>,
    private val showQuoteCopyDialog: MutableState<Boolean>,
    private val quoteToDelete: MutableState<QuotesModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or this throws IndexOutOfBoundsException.
        val quote = items[index]
        val quoteId = quote.quoteID.toString()
        // A null parentID is passed on as an empty string rather than null.
        val currentClientId = quote.parentID.orEmpty()

        val onClientClick = navAction1(navController, currentClientId)
        val onViewClick = navAction2(navController, quoteId)
        val onScopeOfWorkClick = navAction3(navController, quoteId)
        val onNotesClick = navAction4(navController, quoteId)
        val onAttachmentsClick = navAction5(navController, quoteId)
        val onPhotosClick = navAction6(navController, quoteId)
        val onTechListClick = navAction7(navController, quoteId)

        // Keyed on the quote, so the callback is rebuilt when a different quote lands at this
        // index and never copies a stale one.
        val onQuoteCopy = remember(quote) {
            copyQuoteAction(quote, quoteToCopy, showQuoteCopyDialog)
        }

        val onEditClick = navAction8(navController, quoteId)
        val onDetailsClick = navAction9(navController, quoteId)

        // Same keying as the copy callback, so delete always targets the quote currently shown.
        val onDeleteQuote = remember(quote) {
            deleteQuoteAction(quote, quoteToDelete, showDeleteDialog)
        }

        QuoteCard(
            toastViewModel = toastViewModel,
            viewModel = viewModel,
            quote = quote,
            onClientClick = onClientClick,
            onViewClick = onViewClick,
            onScopeOfWorkClick = onScopeOfWorkClick,
            onNotesClick = onNotesClick,
            onAttachmentsClick = onAttachmentsClick,
            onPhotosClick = onPhotosClick,
            onTechListClick = onTechListClick,
            onQuoteCopy = onQuoteCopy,
            onEditClick = onEditClick,
            onDetailsClick = onDetailsClick,
            onDeleteQuote = onDeleteQuote,
            accessLevel = accessLevel
        )
    }
}
