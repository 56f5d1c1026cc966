/*
 * Renders one row of a lazy quote list by taking the quote at the given index and wiring a
 * QuoteCard with navigation handlers and copy and delete actions. The quote ID and parent client
 * ID are placed in Ref.ObjectRef holders, which are handed to the navigation handler constructors.
 * The copy and delete actions receive MutableState objects owned by the caller, so a dialog
 * outside this row can react to them. The class keeps no state of its own beyond what it is
 * constructed with.
 */
package com.evrevik.portal.ui.quotes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.evrevik.portal.models.QuotesModel
import com.evrevik.portal.viewmodels.QuoteViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import kotlin.jvm.internal.Ref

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
        // Throws IndexOutOfBoundsException unless index is within items, so the caller's item
        // count must come from this same list.
        val quote = items[index]
        // A new holder is made on each composition, and the same holder goes to all eight quote
        // navigation handlers below.
        val quoteId = Ref.ObjectRef<String>().apply { element = quote.quoteID.toString() }
        // A null parentID becomes an empty string here, so the client handler never gets a null.
        val currentClientId = Ref.ObjectRef<String>().apply { element = quote.parentID.orEmpty() }

        // These handlers are not wrapped in remember, so new instances are built on every
        // recomposition, unlike the copy and delete actions.
        val onClientClick = ClientViewNavigation(navController, currentClientId)
        val onViewClick = QuoteViewNavigation(navController, quoteId)
        val onScopeOfWorkClick = QuoteSowNavigation(navController, quoteId)
        val onNotesClick = QuoteNotesNavigation(navController, quoteId)
        val onAttachmentsClick = QuoteAttachmentsNavigation(navController, quoteId)
        val onPhotosClick = QuotePhotosNavigation(navController, quoteId)
        val onTechListClick = QuoteTechListNavigation(navController, quoteId)

        // Keyed on quote, so the action is rebuilt when a different quote lands at this index
        // instead of keeping the earlier one.
        val onQuoteCopy = remember(quote) {
            CopyQuoteAction(quote, quoteToCopy, showQuoteCopyDialog)
        }

        val onEditClick = QuoteEditNavigation(navController, quoteId)
        val onDetailsClick = QuoteDetailsNavigation(navController, quoteId)

        val onDeleteQuote = remember(quote) {
            DeleteQuoteAction(quote, quoteToDelete, showDeleteDialog)
        }

        QuoteCard(
            toastVM = toastViewModel,
            quoteViewModel = viewModel,
            quote = quote,
            onClientView = onClientClick,
            onView = onViewClick,
            onSow = onScopeOfWorkClick,
            onNotes = onNotesClick,
            onAttachments = onAttachmentsClick,
            onPhotos = onPhotosClick,
            onTechList = onTechListClick,
            onCopy = onQuoteCopy,
            onEdit = onEditClick,
            onDetails = onDetailsClick,
            onDelete = onDeleteQuote,
            userAccessLevel = accessLevel
        )
    }
}
