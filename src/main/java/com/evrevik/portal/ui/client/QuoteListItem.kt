/*
 * Renders one quote as a QuoteCard and gives each card action its own handler object, bound to
 * this quote's ID or its parent ID. Navigation actions go straight to the NavController. Delete
 * does not remove anything here. It only writes to the two MutableState holders, which the caller
 * owns and shares across all list items, so that the caller can show one confirmation dialog for
 * whichever quote was chosen last.
 */
package com.evrevik.portal.ui.client

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.evrevik.portal.models.QuotesModel
import com.evrevik.portal.viewmodels.QuoteViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

@Composable
internal fun QuoteListItem(
    quote: QuotesModel,
    toastViewModel: ToastViewModel,
    viewModel: QuoteViewModel,
    accessLevel: String,
    navController: NavController,
    quoteToDelete: MutableState<QuotesModel?>,
    showDeleteDialog: MutableState<Boolean>
) {
    val model = quote
    // The ID is turned into a string once, and every quote-level navigation handler below shares
    // it.
    val quoteID = model.quoteID.toString()
    // A null parent ID is replaced here, so ClientViewNavigation always receives a non-null
    // String.
    val parentID = model.parentID ?: ""
    // Keyed on model, so the same request survives recomposition and is replaced when this
    // item shows a different quote.
    val deleteRequest = remember(model) {
        DeleteQuoteRequest(
            quote = model,
            quoteToDelete = quoteToDelete,
            showDeleteDialog = showDeleteDialog
        )
    }

    // The navigation handlers are built anew on every recomposition, unlike deleteRequest, which
    // is remembered.
    QuoteCard(
        toastViewModel = toastViewModel,
        viewModel = viewModel,
        quote = model,
        onClientView = ClientViewNavigation(navController, parentID),
        onView = QuoteViewNavigation(navController, quoteID),
        onAttachments = QuoteAttachmentsNavigation(navController, quoteID),
        onPhotos = QuotePhotosNavigation(navController, quoteID),
        onSow = QuoteSowNavigation(navController, quoteID),
        onNotes = QuoteNotesNavigation(navController, quoteID),
        onDetails = QuoteDetailsNavigation(navController, quoteID),
        onEdit = QuoteEditNavigation(navController, quoteID),
        onDelete = deleteRequest,
        accessLevel = accessLevel
    )
}
