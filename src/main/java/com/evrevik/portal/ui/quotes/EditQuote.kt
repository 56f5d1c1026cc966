package com.evrevik.portal.ui.quotes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.provideSettingsViewModel
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.models.QuotesModel
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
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
    val quote by viewModel.quote.collectAsState()
    val loading by viewModel.loading.collectAsState()

    LaunchedEffect(quoteID) {
        viewModel.loadQuote(quoteID)
    }

    // Fills the form from the loaded quote; a quote left from another screen is not taken.
    LaunchedEffect(quote) {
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
        loading -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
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
    val toastViewModel: ToastViewModel = viewModel()
    val userViewModel = provideUserViewModel()
    val settingsViewModel = provideSettingsViewModel()
    val states by settingsViewModel.states.collectAsState()
    val form = viewModel.quoteUiState.value
    var accessLevel by remember { mutableStateOf("") }
    val selectedView = remember { mutableStateOf("Edit") }
    var isSaving by remember { mutableStateOf(false) }
    val errors = remember { mutableStateOf(mapOf<String, String?>()) }

    LaunchedEffect(Unit) {
        userViewModel.getAccessLevel { accessLevel = it }
        settingsViewModel.loadStates()
    }

    Column(modifier = Modifier.fillMaxSize()) {
        HeaderDropdown(
            selectedOption = selectedView.value,
            options = getQuoteViewOptions(accessLevel, form.status),
            getLabel = { it },
            onOptionSelected = { selected: String ->
                detailsContentLambda99Lambda83Lambda82(quoteID, selectedView, navController, selected)
            },
            modifier = Modifier.fillMaxWidth()
        )

        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            StandardCard(
                title = { Text("Edit Quote# $quoteID") },
                content = {
                    QuoteFields(viewModel, form, states.map { it.stateCode to it.stateName }, errors.value)
                },
                buttonsContent = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        PrimarySubmitButton(
                            onClick = {
                                val found = mutableMapOf<String, String?>()
                                val valid = validateQuote(
                                    form.email.orEmpty(), form.type, form.companyName.orEmpty(),
                                    form.firstName.orEmpty(), form.lastName.orEmpty(), form.address1,
                                    form.city, form.state, form.zip, form.status,
                                    { found["email"] = it }, { found["type"] = it },
                                    { found["companyName"] = it }, { found["firstName"] = it },
                                    { found["lastName"] = it }, { found["address1"] = it },
                                    { found["city"] = it }, { found["state"] = it },
                                    { found["zip"] = it }, { found["status"] = it }
                                )
                                errors.value = found
                                if (!valid) {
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

    ToastHost(toasts = toastViewModel.toasts, onDismiss = toastViewModel::dismissToast)
}

/** The form's fields, each written back through the view model's update member. */
@Composable
private fun QuoteFields(
    viewModel: QuoteViewModel,
    form: QuoteUiState,
    stateOptions: List<Pair<String, String>>,
    errors: Map<String, String?>
) {
    Column {
        FloatingLabeledDropDown(
            value = form.type,
            onValueChange = { viewModel.updateType(it) },
            label = "Type",
            options = listOf("" to "Choose...", "Business" to "Business", "Individual" to "Individual"),
            isError = errors["type"] != null,
            errorMessage = errors["type"]
        )
        if (form.type == "Business") {
            QuoteTextField("Company Name", form.companyName, errors["companyName"]) { viewModel.updateCompanyName(it) }
        } else {
            QuoteTextField("First Name", form.firstName, errors["firstName"]) { viewModel.updateFirstName(it) }
            QuoteTextField("Last Name", form.lastName, errors["lastName"]) { viewModel.updateLastName(it) }
        }
        QuoteTextField("Address 1", form.address1, errors["address1"]) { viewModel.updateAddress1(it) }
        QuoteTextField("Address 2", form.address2, null) { viewModel.updateAddress2(it) }
        QuoteTextField("City", form.city, errors["city"]) { viewModel.updateCity(it) }
        Spacer(modifier = Modifier.height(8.dp))
        FloatingLabeledDropDown(
            value = form.state,
            onValueChange = { viewModel.updateState(it) },
            label = "State",
            options = listOf("" to "Choose...") + stateOptions,
            isError = errors["state"] != null,
            errorMessage = errors["state"]
        )
        QuoteTextField("Zip", form.zip, errors["zip"]) { viewModel.updateZip(it) }
        QuoteTextField("Email", form.email, errors["email"]) { viewModel.updateEmail(it) }
        QuoteTextField("Ticket", form.ticket, null) { viewModel.updateTicket(it) }
        QuoteTextField("Notes", form.notes, null) { viewModel.updateNotes(it) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = form.emailCopy, onCheckedChange = { viewModel.updateEmailCopy(it) })
            Text("Email a copy")
        }
    }
}

@Composable
private fun QuoteTextField(label: String, value: String?, error: String?, onValueChange: (String) -> Unit) {
    Spacer(modifier = Modifier.height(8.dp))
    FloatingLabeledTextField(
        value = value.orEmpty(),
        onValueChange = onValueChange,
        label = label,
        isError = error != null,
        errorMessage = error
    )
}

private fun QuoteUiState.toQuotesModel() = QuotesModel(
    quoteID = quoteID, parentID = parentID, type = type, companyName = companyName,
    firstName = firstName, lastName = lastName, address1 = address1, address2 = address2,
    city = city, state = state, zip = zip, email = email, notes = notes, status = status,
    ticket = ticket, dateAdded = dateAdded, dateOther = dateOther, quoteTotal = quoteTotal,
    retainer = retainer, sow = sow, emailCopy = emailCopy, lines = null
)
