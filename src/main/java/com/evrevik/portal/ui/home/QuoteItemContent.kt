/*
 * Builds the lazy-list item lambda that renders one quote, looking up items[index] on each call,
 * so the index must lie within the list. The quote ID and parent ID (an empty string when parentID
 * is null) go into Ref holders that are passed with navController to the navigation objects given
 * to QuoteCard. The copy and delete callbacks report the chosen quote back through the caller's
 * MutableState pairs. The access level is read from its State during composition, and
 * refreshTrigger is passed through unchanged.
 */
package com.evrevik.portal.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.evrevik.portal.models.QuotesModel
import com.evrevik.portal.ui.quotes.QuoteCard
import com.evrevik.portal.viewmodels.QuoteViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

import kotlin.jvm.internal.Ref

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
    // Holders the navigation actions read on each call
    val quoteId = Ref.ObjectRef<String>().apply { element = quote.quoteID.toString() }
    val parentId = Ref.ObjectRef<String>().apply { element = quote.parentID ?: "" }
    // Remembered per quote so the card doesn't get a new callback on every recomposition
    val onCopy = remember(quote) {
        {
            // The quote is stored in caller-owned state before the flag is raised, so anything
            // reacting to the flag finds its target already set.
            quoteToCopy.value = quote
            showQuoteCopyDialog.value = true
        }
    }
    val onDelete = remember(quote) {
        {
            // Same order as copy: the target quote first, then the flag that signals the delete
            // dialog.
            quoteToDelete.value = quote
            showQuoteDeleteDialog.value = true
        }
    }
    QuoteCard(
        toastViewModel,
        quoteViewModel,
        quote,
        ClientViewNavigation(navController, parentId),
        QuoteViewNavigation(navController, quoteId),
        QuoteAttachmentsNavigation(navController, quoteId),
        QuotePhotosNavigation(navController, quoteId),
        QuoteSowNavigation(navController, quoteId),
        QuoteNotesNavigation(navController, quoteId),
        QuoteDetailsNavigation(navController, quoteId),
        onCopy,
        QuoteTechListNavigation(navController, quoteId),
        QuoteEditNavigation(navController, quoteId),
        onDelete,
        accessLevel.value,
        refreshTrigger,
    )
}
