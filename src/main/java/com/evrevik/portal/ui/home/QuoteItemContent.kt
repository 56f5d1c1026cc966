package com.evrevik.portal.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.evrevik.portal.models.QuotesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.quotes.QuoteCard
import com.evrevik.portal.viewmodels.QuoteViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * List item content showing a [QuoteCard] for the quote at the given index of [items].
 */
internal fun QuoteItemContent(
    items: List<QuotesModel>,
    toastViewModel: ToastViewModel,
    quoteViewModel: QuoteViewModel,
    refreshTrigger: MutableIntState,
    navController: NavController,
    quoteToCopy: MutableState<QuotesModel?>,
    showQuoteCopyDialog: MutableState<Boolean>,
    quoteToDelete: MutableState<QuotesModel?>,
    showQuoteDeleteDialog: MutableState<Boolean>,
    accessLevel: State<String>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val quote = items[index]
    var quoteId = quote.quoteID.toString()
    var parentId = quote.parentID ?: ""
    // Remembered per quote so the card doesn't get a new callback on every recomposition
    val onCopy = remember(quote) {
        {
            // The target is set before the flag is raised, so whatever reads quoteToCopy once the
            // dialog shows finds this quote rather than a previous one.
            quoteToCopy.value = quote
            // Nothing in this item sets the flag back to false.
            showQuoteCopyDialog.value = true
        }
    }
    val onDelete = remember(quote) {
        {
            // Same order as for copy: quoteToDelete holds this quote before showQuoteDeleteDialog
            // turns true. The callback is rebuilt only when the quote at this index changes.
            quoteToDelete.value = quote
            showQuoteDeleteDialog.value = true
        }
    }
    QuoteCard(
        toastViewModel,
        quoteViewModel,
        quote,
        { navController.navigate(RouteBuilder.clientView(parentId)) },
        { navController.navigate(RouteBuilder.quoteView(quoteId)) },
        { navController.navigate(RouteBuilder.quoteAttachments(quoteId)) },
        { navController.navigate(RouteBuilder.quotePhotos(quoteId)) },
        { navController.navigate(RouteBuilder.quoteSow(quoteId)) },
        { navController.navigate(RouteBuilder.quoteNotes(quoteId)) },
        { navController.navigate(RouteBuilder.quoteDetails(quoteId)) },
        onCopy,
        { navController.navigate(RouteBuilder.quoteTechList(quoteId)) },
        { navController.navigate(RouteBuilder.quoteEdit(quoteId)) },
        onDelete,
        accessLevel.value,
    )
}
