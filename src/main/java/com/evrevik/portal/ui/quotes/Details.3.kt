package com.evrevik.portal.ui.quotes

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.evrevik.portal.models.LinesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.viewmodels.QuoteLinesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// State readers and writers of the quote details screen, the option navigation
// handler, and the line deletion flow with its toast callbacks.

private fun detailsContentLambda12(selectedOption: MutableState<String>): String {
    return selectedOption.value
}

internal fun detailsContentLambda21(state: MutableState<List<Pair<String, String>>>): List<Pair<String, String>> {
    return state.value
}

internal fun detailsContentLambda24(state: MutableState<String>): String {
    return state.value
}

internal fun detailsContentLambda31(state: MutableState<List<Pair<String, String>>>): List<Pair<String, String>> {
    return state.value
}

internal fun detailsContentLambda34(state: MutableState<String>): String {
    return state.value
}

internal fun detailsContentLambda37(state: MutableState<List<Pair<String, String>>>): List<Pair<String, String>> {
    return state.value
}

internal fun detailsContentLambda40(state: MutableState<String>): String {
    return state.value
}

private fun detailsContentLambda46(areLinesExpanded: MutableState<Boolean>): Boolean {
    return areLinesExpanded.value
}

internal fun detailsContentLambda47(areLinesExpanded: MutableState<Boolean>, it: Boolean) {
    areLinesExpanded.value = it
}

private fun detailsContentLambda49(addTicketModal: MutableState<LinesModel?>): LinesModel? {
    return addTicketModal.value
}

internal fun detailsContentLambda56(state: MutableState<String>): String {
    return state.value
}

internal fun detailsContentLambda59(state: MutableState<String>): String {
    return state.value
}

internal fun detailsContentLambda62(state: MutableState<String>): String {
    return state.value
}

internal fun detailsContentLambda65(state: MutableState<String>): String {
    return state.value
}

internal fun detailsContentLambda68(state: MutableState<String>): String {
    return state.value
}

internal fun detailsContentLambda71(state: MutableState<String>): String {
    return state.value
}

internal fun detailsContentLambda74(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun detailsContentLambda75(state: MutableState<Boolean>, it: Boolean) {
    state.value = it
}

// Remembers the chosen option and navigates to its quote route, if it has one.
private fun detailsContentLambda99Lambda83Lambda82(
    quoteId: Int,
    selectedOption: MutableState<String>,
    nav: NavController,
    it: String
) {
    // The option is stored first, even for labels with no route below, which then only change the
    // selection.
    detailsContentLambda13(selectedOption, it)
    // Labels must match exactly, case included; quoteId becomes the route argument as text, e.g.
    // 42 becomes "42".
    when (it) {
        "Photos" -> nav.navigate(RouteBuilder.quotePhotos(quoteId.toString()))
        "Details" -> nav.navigate(RouteBuilder.quoteDetails(quoteId.toString()))
        "Tech List" -> nav.navigate(RouteBuilder.quoteTechList(quoteId.toString()))
        "Scope of Work" -> nav.navigate(RouteBuilder.quoteSow(quoteId.toString()))
        "Edit" -> nav.navigate(RouteBuilder.quoteEdit(quoteId.toString()))
        "View" -> nav.navigate(RouteBuilder.quoteView(quoteId.toString()))
        "Notes" -> nav.navigate(RouteBuilder.quoteNotes(quoteId.toString()))
        "Attachments" -> nav.navigate(RouteBuilder.quoteAttachments(quoteId.toString()))
    }
}

// Deletes the selected line, reports the outcome as a toast, and closes the modal.
private fun detailsContentLambda99Lambda98Lambda97Lambda96(
    addTicketModal: MutableState<LinesModel?>,
    viewModel: QuoteLinesViewModel,
    scope: CoroutineScope,
    toastState: ToastViewModel
) {
    // The modal value is read once here; when it is null no line is selected, so nothing is
    // deleted and only the reset below runs.
    detailsContentLambda49(addTicketModal)?.let { lineModel ->
        viewModel.deleteLine(
            lineId = lineModel.lineID,
            onSuccess = {
                scope.launch {
                    deleteLineToast(toastState)
                }
            },
            onError = { error ->
                scope.launch {
                    deleteLineToastWith(toastState, error)
                }
            }
        )
    }
    // This runs whether or not a line was selected, and without waiting for deleteLine's
    // callbacks; lineModel was captured above, so the delete still targets that line.
    detailsContentLambda50(addTicketModal, null)
}
