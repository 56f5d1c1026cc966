/*
 * Builds and sends a new quote for one client at a chosen site. rememberJobSite yields null until
 * the site is known. Until then a spinner shows. Once the site is known, an effect seeds
 * QuoteViewModel.quoteUiState from it. The form reads that state and writes each edit back through
 * the view model, so the view model holds the single copy of the quote being built. On submit,
 * validateQuote writes one entry per field into a shared error map, which the fields read. Only a
 * valid form that is not already saving is sent, as a QuotesModel with ID 0. QuoteFormFields holds
 * the shared fields and maps each field name to its update method.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.QuotesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.uistates.QuoteUiState
import com.evrevik.portal.validators.validateQuote
import com.evrevik.portal.viewmodels.ClientLocationsViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.QuoteViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * New quote for a client. The form starts from the chosen location's name and address, or from
 * the client's own when the location is "0"; validateQuote checks it before it is sent, and a saved
 * quote leads to the client's quotes. A new quote is always Open.
 */
@Composable
fun AddQuote(
    navControler: NavController,
    clientId: String,
    clientLocationID: String,
    quoteViewModel: QuoteViewModel,
    clientViewModel: ClientsViewModel,
    locationsViewModel: ClientLocationsViewModel
) {
    // Scoped to the current ViewModelStoreOwner; the save callbacks post to it and ToastHost at
    // the end draws its toasts.
    val toastViewModel: ToastViewModel = viewModel()
    // Passed unchanged through QuoteFormFields to JobSiteFields.
    val stateOptions = rememberStateOptions()
    // Null while the site is loading; both the effect and the spinner check below depend on that.
    val site = rememberJobSite(clientId, clientLocationID, clientViewModel, locationsViewModel)
    // Read again on each composition; the submit handler uses this value, so it validates and
    // sends the fields as they were last drawn.
    val state = quoteViewModel.quoteUiState.value
    // Keys are field names such as "city" or "zip": validateQuote's callbacks write them and the
    // job-site fields read them. It is a state map, so a write recomposes the fields that show it.
    // It starts empty, so no errors show before the first submit.
    val errors = remember { mutableStateMapOf<String, String?>() }
    var saving by remember { mutableStateOf(false) }

    // The form is filled once, when the site has loaded.
    LaunchedEffect(site) {
        // The effect also runs while site is still null and then does nothing. Once the site
        // arrives, it replaces the whole quote state, so values left from an earlier form are
        // dropped. Ticket, notes and the copy flag start from QuoteUiState's defaults.
        site?.let {
            quoteViewModel.quoteUiState.value = QuoteUiState(
                parentID = clientId, type = it.type, companyName = it.companyName, firstName = it.firstName,
                lastName = it.lastName, address1 = it.address1, address2 = it.address2, city = it.city,
                state = it.state, zip = it.zip, email = it.email, status = "Open"
            )
        }
    }

    // The effect above is declared before this early return, so it is in place and fills the form
    // while the spinner is showing.
    if (site == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }

    // Scrolling is applied before padding, so the padding scrolls along with the card.
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(8.dp)) {
        StandardCard(
            title = { Text("New Quote for ${site.name}", fontSize = 16.sp, fontWeight = FontWeight.Bold) },
            content = { QuoteFormFields(quoteViewModel, state, stateOptions, errors) },
            footer = {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    // Nullable name and e-mail fields are passed as "", so a missing value counts
                    // as empty. For example, a blank city makes validateQuote set errors["city"]
                    // and return false, and nothing is sent. A later valid press writes each entry
                    // again through the callbacks.
                    PrimarySubmitButton(
                        onClick = {
                            val valid = validateQuote(
                                state.email ?: "", state.type, state.companyName ?: "", state.firstName ?: "",
                                state.lastName ?: "", state.address1, state.city, state.state, state.zip, state.status,
                                { errors["email"] = it }, { errors["type"] = it }, { errors["companyName"] = it },
                                { errors["firstName"] = it }, { errors["lastName"] = it }, { errors["address1"] = it },
                                { errors["city"] = it }, { errors["state"] = it }, { errors["zip"] = it },
                                { errors["status"] = it }
                            )
                            if (valid && !saving) {
                                saving = true
                                // The arguments are positional, so they must follow QuotesModel's
                                // constructor order. Swapping two neighboring String? parameters
                                // there would move values between fields without a compile error.
                                // The quote ID 0 and the client ID lead; the null positions are
                                // left unset.
                                quoteViewModel.addQuote(
                                    QuotesModel(
                                        0, clientId, state.type, state.companyName, state.firstName, state.lastName,
                                        state.address1, state.address2, state.city, state.state, state.zip, state.email,
                                        state.notes, state.status, state.ticket, null, null, null, null, null,
                                        state.emailCopy, null
                                    ),
                                    onSuccess = { message ->
                                        saving = false
                                        toastViewModel.showToast(message, ToastType.Success)
                                        navControler.navigate(RouteBuilder.clientQuotes(clientId)) {
                                            // Removes the existing quotes entry for this client
                                            // and everything above it, this form included, before
                                            // the list opens again.
                                            popUpTo(RouteBuilder.clientQuotes(clientId)) { inclusive = true }
                                        }
                                    },
                                    onError = { message ->
                                        saving = false
                                        toastViewModel.showToast(message, ToastType.Error)
                                    }
                                )
                            }
                        },
                        isLoading = saving,
                        text = "Add Quote",
                        loadingText = "Saving..."
                    )
                }
            }
        )
    }
    // Emitted after the column, outside the card; it draws the toasts that the save callbacks
    // post.
    ToastHost(toasts = toastViewModel.toasts, onDismiss = { toastViewModel.dismissToast(it) })
}

/**
 * The fields of a quote's form, new or edited: the site's name, address and e-mail, the ticket,
 * the notes and the e-mail copy flag, each edit written through the view model's update member.
 */
@Composable
internal fun QuoteFormFields(
    quoteViewModel: QuoteViewModel,
    state: QuoteUiState,
    stateOptions: List<Pair<String, String>>,
    errors: SnapshotStateMap<String, String?>
) {
    // Draws from whatever state it is given and writes every change through quoteViewModel, so the
    // caller sees edits only through the view model's state.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The callback gets a field name and its new value. The names match the keys of the error
        // map, and each one goes to its update method. The when has no else, so an unknown name is
        // ignored.
        JobSiteFields(
            state.type, state.companyName, state.firstName, state.lastName, state.address1, state.address2,
            state.city, state.state, state.zip, state.email, stateOptions, errors
        ) { field, value ->
            when (field) {
                "type" -> quoteViewModel.updateType(value)
                "companyName" -> quoteViewModel.updateCompanyName(value)
                "firstName" -> quoteViewModel.updateFirstName(value)
                "lastName" -> quoteViewModel.updateLastName(value)
                "address1" -> quoteViewModel.updateAddress1(value)
                "address2" -> quoteViewModel.updateAddress2(value)
                "city" -> quoteViewModel.updateCity(value)
                "state" -> quoteViewModel.updateState(value)
                "zip" -> quoteViewModel.updateZip(value)
                "email" -> quoteViewModel.updateEmail(value)
            }
        }
        // A null ticket shows as an empty field; the first edit stores whatever is typed through
        // updateTicket.
        FloatingLabeledTextField(
            value = state.ticket ?: "",
            onValueChange = { quoteViewModel.updateTicket(it) },
            label = "Ticket #"
        )
        // maxLines lets the notes field grow to ten lines before its text scrolls.
        FloatingLabeledTextField(
            value = state.notes ?: "",
            onValueChange = { quoteViewModel.updateNotes(it) },
            label = "Notes",
            maxLines = 10
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Takes the flag from state and writes each change back through updateEmailCopy;
            // addQuote sends it as emailCopy.
            Checkbox(checked = state.emailCopy, onCheckedChange = { quoteViewModel.updateEmailCopy(it) })
            Text("Email a copy to the client")
        }
    }
}
