/*
 * Form that adds a contact under one client. Contact titles for the dropdown come from a
 * ContactTitlesViewModel built with its own Retrofit service and UserPreferences, and they load
 * once when the screen appears. A press validates the three required fields. If all pass and no
 * save is running, the press sends a ContactsModel through ContactsViewModel.saveContact. On
 * success, a toast is shown and the screen goes to the client's contacts. On error, a toast is
 * shown and the user stays on the form with what they typed.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.ContactsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.ContactTitleService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ContactTitlesViewModel
import com.evrevik.portal.viewmodels.ContactsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.factories.ContactTitlesViewModelFactory

/**
 * New contact of a business client: name and title, checked as the edit form checks them, saved
 * with contact ID 0 under the client. Its e-mails and phones are added on its edit form, reached
 * from the client's contacts, where a saved contact leads.
 */
@Composable
fun AddClientContact(navController: NavController, clientID: String, viewModel: ContactsViewModel) {
    // Scoped to the current ViewModelStoreOwner; this screen both posts its toasts to it and draws
    // them through ToastHost at the end.
    val toastViewModel: ToastViewModel = viewModel()
    val context = LocalContext.current
    // The factory supplies the contact-title service and the preferences that the ViewModel's
    // constructor needs. viewModel() uses the factory only when no ContactTitlesViewModel exists
    // yet in this owner.
    val titlesViewModel: ContactTitlesViewModel = viewModel(
        factory = ContactTitlesViewModelFactory(RetrofitClient.createService(ContactTitleService::class.java), UserPreferences(context))
    )
    // Empty until the titles load, so at first the dropdown offers only the "Choose..." entry.
    val titles by titlesViewModel.contactTitles.collectAsState()
    var firstName by remember { mutableStateOf("") }
    var lastName by remember { mutableStateOf("") }
    var title by remember { mutableStateOf("") }
    var firstNameError by remember { mutableStateOf<String?>(null) }
    var lastNameError by remember { mutableStateOf<String?>(null) }
    var titleError by remember { mutableStateOf<String?>(null) }
    var saving by remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { titlesViewModel.loadContactTitles() }

    Column(modifier = Modifier.fillMaxSize().padding(8.dp)) {
        StandardCard(
            title = { Text("New Contact", fontSize = 16.sp, fontWeight = FontWeight.Bold) },
            content = {
                Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    FloatingLabeledTextField(
                        label = "First Name", value = firstName, onValueChange = { firstName = it },
                        placeholder = "Enter first name", isError = firstNameError != null, errorMessage = firstNameError
                    )
                    FloatingLabeledTextField(
                        label = "Last Name", value = lastName, onValueChange = { lastName = it },
                        placeholder = "Enter last name", isError = lastNameError != null, errorMessage = lastNameError
                    )
                    // Each option is a (value, label) pair. A title's name is both the stored
                    // value and the text shown. The "" option stands for no choice, and the
                    // required-field check on title refuses it.
                    FloatingLabeledDropDown(
                        label = "Title", value = title, onValueChange = { title = it },
                        options = listOf("" to "Choose...") + titles.map { it.name to it.name },
                        isError = titleError != null, errorMessage = titleError
                    )
                }
            },
            footer = {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    // All three checks run on every press, so every missing field shows its error
                    // at once. The !saving guard keeps a second press from starting another save
                    // while one is in flight.
                    PrimarySubmitButton(
                        onClick = {
                            firstNameError = validateRequiredField(firstName, "First name is required").errorMessage
                            lastNameError = validateRequiredField(lastName, "Last name is required").errorMessage
                            titleError = validateRequiredField(title, "Title is required").errorMessage
                            if (firstNameError == null && lastNameError == null && titleError == null && !saving) {
                                saving = true
                                // Only the client, the names and the title are given; every other
                                // field of ContactsModel keeps its default value.
                                viewModel.saveContact(
                                    model = ContactsModel(parentID = clientID, firstName = firstName, lastName = lastName, title = title),
                                    onSuccess = { message ->
                                        saving = false
                                        toastViewModel.showToast(message, ToastType.Success)
                                        navController.navigate(RouteBuilder.clientContacts(clientID)) {
                                            // Removes the existing contacts entry for this client
                                            // and everything above it, this form included, so Back
                                            // from the new list does not reopen the form.
                                            popUpTo(RouteBuilder.clientContacts(clientID)) { inclusive = true }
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
                        text = "Add Contact",
                        loadingText = "Saving..."
                    )
                }
            }
        )
    }
    // Emitted after the column, outside the card, and driven by the same ToastViewModel the save
    // callbacks post to.
    ToastHost(toasts = toastViewModel.toasts, onDismiss = { toastViewModel.dismissToast(it) })
}
