/*
 * Shows one quote for editing in two stages. EditQuote starts the load and, from the view model's
 * loading and quote flows, shows a spinner, an error line or EditQuoteContent. A LaunchedEffect
 * copies a matching quote into quoteUiState, which is the form's only store. EditQuoteContent
 * draws the view dropdown and a card of QuoteFormFields, keeps validation errors in a map keyed by
 * field name, and on Save runs validateQuote, then converts the form back with toQuotesModel for
 * saveQuote. Validation and save results are reported as toasts.
 */
package com.evrevik.portal.ui.quotes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.models.QuotesModel
import com.evrevik.portal.ui.client.QuoteFormFields
import com.evrevik.portal.ui.client.rememberStateOptions
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getQuoteViewOptions
import com.evrevik.portal.uistates.QuoteUiState
import com.evrevik.portal.validators.validateQuote
import com.evrevik.portal.viewmodels.QuoteViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * Edit form of one quote: loads the quote into the view model's quoteUiState, and saves the form
 * through saveQuote once validateQuote passes. The status is not edited here (the list's status
 * dialog sets it); it is sent back as loaded.
 */
@Composable
fun EditQuote(navController: NavController, quoteID: Int, viewModel: QuoteViewModel) {
    // Both flows are collected as state, so each emission recomposes the choice below.
    val quote by viewModel.quote.collectAsState()
    val loading by viewModel.loading.collectAsState()

    // Keyed on quoteID: opening another ID loads again, while recomposition with the same ID does
    // not.
    LaunchedEffect(quoteID) {
        viewModel.loadQuote(quoteID)
    }

    // Fills the form from the loaded quote; a quote left from another screen is not taken.
    LaunchedEffect(quote) {
        // Each matching emission replaces the whole form; a null type becomes an empty string and
        // every other field is copied as is.
        quote?.takeIf { it.quoteID == quoteID }?.let { q ->
            viewModel.quoteUiState.value = QuoteUiState(
                quoteID = q.quoteID, parentID = q.parentID, type = q.type ?: "",
                companyName = q.companyName, firstName = q.firstName, lastName = q.lastName,
                address1 = q.address1, address2 = q.address2, city = q.city, state = q.state,
                zip = q.zip, email = q.email, notes = q.notes, status = q.status, ticket = q.ticket,
                dateAdded = q.dateAdded, dateOther = q.dateOther, quoteTotal = q.quoteTotal,
                retainer = q.retainer, sow = q.sow
            )
        }
    }

    when {
        // Checked first, so the spinner shows while loading even if a quote with this ID is
        // already held.
        loading -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
        // Covers both a null quote and one with another ID, such as quote 12 still held after
        // loading finished for 15.
        quote?.quoteID != quoteID -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Quote not found or failed to load", color = Color.Red)
            }
        }
        else -> EditQuoteContent(navController, quoteID, viewModel)
    }
}

@Composable
private fun EditQuoteContent(navController: NavController, quoteID: Int, viewModel: QuoteViewModel) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so toasts shown
    // here go through the same ToastViewModel as any other screen in that owner that asks for one.
    val toastViewModel: ToastViewModel = viewModel()
    val userViewModel = provideUserViewModel()
    // Read on each recomposition; the Save click validates and sends the form as it was at the
    // last one.
    val form = viewModel.quoteUiState.value
    // Empty until getAccessLevel calls back, so the dropdown's options are first built with an
    // empty access level.
    var accessLevel by remember { mutableStateOf("") }
    val selectedView = remember { mutableStateOf("Edit") }
    var isSaving by remember { mutableStateOf(false) }
    // Each of validateQuote's setters writes one key per field, and because the map is state,
    // QuoteFormFields redraws its errors when it changes.
    val errors = remember { mutableStateMapOf<String, String?>() }

    // The Unit key asks for the access level once each time this content enters composition.
    LaunchedEffect(Unit) {
        userViewModel.getAccessLevel { accessLevel = it }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        HeaderDropdown(
            selectedOption = selectedView.value,
            options = getQuoteViewOptions(accessLevel, form.status),
            getLabel = { it },
            onOptionSelected = { selected: String ->
                selectQuoteOption(quoteID, selectedView, navController, selected)
            },
            modifier = Modifier.fillMaxWidth()
        )

        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            StandardCard(
                title = { Text("Edit Quote# $quoteID") },
                content = { QuoteFormFields(viewModel, form, rememberStateOptions(), errors) },
                buttonsContent = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A null email or name becomes an empty string before validation; the
                        // other fields go in as they are. isSaving turns true only after
                        // validation passes, and both save callbacks reset it, so the button comes
                        // back after either outcome.
                        PrimarySubmitButton(
                            onClick = {
                                val valid = validateQuote(
                                    form.email.orEmpty(), form.type, form.companyName.orEmpty(),
                                    form.firstName.orEmpty(), form.lastName.orEmpty(), form.address1,
                                    form.city, form.state, form.zip, form.status,
                                    { errors["email"] = it }, { errors["type"] = it },
                                    { errors["companyName"] = it }, { errors["firstName"] = it },
                                    { errors["lastName"] = it }, { errors["address1"] = it },
                                    { errors["city"] = it }, { errors["state"] = it },
                                    { errors["zip"] = it }, { errors["status"] = it }
                                )
                                if (!valid) {
                                    // Returns from the click without saving, leaving isSaving
                                    // false.
                                    toastViewModel.showToast("Please correct the highlighted fields.", ToastType.Error)
                                    return@PrimarySubmitButton
                                }
                                isSaving = true
                                viewModel.saveQuote(
                                    model = form.toQuotesModel(),
                                    onSuccess = {
                                        isSaving = false
                                        toastViewModel.showToast("Quote saved.", ToastType.Success)
                                    },
                                    onError = { message ->
                                        isSaving = false
                                        toastViewModel.showToast(message, ToastType.Error)
                                    }
                                )
                            },
                            isLoading = isSaving,
                            label = "Save",
                            loadingLabel = "Saving..."
                        )
                    }
                }
            )
        }
    }

    // Toasts from validation and from saving both appear through this host, and dismissals go back
    // to toastViewModel.
    ToastHost(toasts = toastViewModel.toasts, onDismiss = toastViewModel::dismissToast)
}

/**
 * Copies every form field back one to one, emailCopy included, and sends lines as null.
 */
private fun QuoteUiState.toQuotesModel() = QuotesModel(
    quoteID = quoteID, parentID = parentID, type = type, companyName = companyName,
    firstName = firstName, lastName = lastName, address1 = address1, address2 = address2,
    city = city, state = state, zip = zip, email = email, notes = notes, status = status,
    ticket = ticket, dateAdded = dateAdded, dateOther = dateOther, quoteTotal = quoteTotal,
    retainer = retainer, sow = sow, emailCopy = emailCopy, lines = null
)
