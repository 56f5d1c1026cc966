package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.ClientsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.SettingService
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getClientViewOptions
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.factories.SettingsViewModelFactory

@Composable
fun EditClient(
    navController: NavController,
    clientID: String,
    viewModel: ClientsViewModel,
    userViewModel: UserViewModel,
) {
    val client = viewModel.currentClient.value

    var accessLevel by remember { mutableStateOf("") }
    var clientType by remember { mutableStateOf("") }
    val loading by viewModel.loading.collectAsState()

    // Re-runs only when clientID changes. Any exception is swallowed, and if getAccessLevel
    // throws, getClient is skipped, leaving client null.
    LaunchedEffect(clientID) {
        try {
            userViewModel.getAccessLevel {
                accessLevel = it
            }
            viewModel.getClient(clientID)
        } catch (e: Exception) {
        }
    }
    var hasClientBeenLoaded by remember { mutableStateOf(false) }

    // Only the first non-null client sets clientType, so later changes to the client, such as a
    // reload after saving, do not change the tab options built from clientType.
    LaunchedEffect(client) {
        if (!hasClientBeenLoaded && client != null) {
            hasClientBeenLoaded = true
            clientType = client.type
        }
    }

    // Loading is checked before null, so a client that is still null while a request is in flight
    // shows the spinner rather than the not-found message.
    if (loading) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    } else if (client == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Client not found or failed to load", color = Color.Red)
        }
    } else {
        EditClientContent(navController, clientID, clientType, accessLevel, viewModel)
    }
}

@Composable
private fun EditClientContent(
    controller: NavController,
    clientID: String,
    clientType: String,
    accessLevel: String,
    viewModel: ClientsViewModel
) {

    // viewModel() returns the instance already held by the current owner. The factory, and the
    // service it wraps, is used only when no instance exists yet.
    val settingsViewModel : SettingsViewModel = viewModel(
        factory = SettingsViewModelFactory(
            RetrofitClient.createService(SettingService::class.java)
        )
    )
    val toastViewModel: ToastViewModel = viewModel()

    var selectedTab by remember { mutableStateOf("Edit") }
    val stateList by settingsViewModel.states.collectAsState()
    var stateOptions by remember { mutableStateOf(listOf<Pair<String, String>>("" to "Choose...")) }
    // The "" key behaves like the state list's placeholder: picking "Choose..." leaves the type
    // blank and fails validation.
    var typeOptions by remember { mutableStateOf(listOf<Pair<String, String>>("" to "Choose...", "Business" to "Business", "Individual" to "Individual",)) }
    // Has no blank entry and is not checked on save, so Flagged always submits one of these three
    // values.
    var flaggedOptions by remember { mutableStateOf(listOf<Pair<String, String>>("No" to "No", "Warn" to "Warn", "Yes" to "Yes")) }
    val scrollState = rememberScrollState()

    val clientState = viewModel.clientUiState.value

    var isSaving by remember { mutableStateOf(false) }
    var typeError by remember { mutableStateOf<String?>(null) }
    var companyNameError by remember { mutableStateOf<String?>(null) }
    var firstNameError by remember { mutableStateOf<String?>(null) }
    var lastNameError by remember { mutableStateOf<String?>(null) }
    var address1Error by remember { mutableStateOf<String?>(null) }
    var cityError by remember { mutableStateOf<String?>(null) }
    var stateError by remember { mutableStateOf<String?>(null) }
    var zipError by remember { mutableStateOf<String?>(null) }
    var emailError by remember { mutableStateOf<String?>(null) }

    // Runs once when this content enters composition. A failure is reported as a toast, and the
    // state list keeps only the placeholder.
    LaunchedEffect(Unit) {
        try {
            settingsViewModel.loadStates()
        } catch (e: Exception) {
            toastViewModel.showToast("Failed to load states!", ToastType.Error)
        }
    }

    LaunchedEffect(stateList) {
        // The blank "Choose..." entry stays first. Choosing it leaves selectedStateCode blank,
        // which the save check reports as Required. Keys are stateCode as text.
        stateOptions = listOf<Pair<String, String>>("" to "Choose...") + stateList.map { it.stateCode.toString() to it.stateName}
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each label navigates to its own route, including "Edit", which navigates to this screen
        // again. Labels with no branch only change selectedTab.
        HeaderDropdown(
            selectedTab,
            getClientViewOptions(accessLevel, clientType),
            ({it}),
            onSelect = {
                selectedTab = it
                when (selectedTab) {
                    "Tasks" -> controller.navigate(RouteBuilder.clientView(clientID))
                    "Quotes" -> controller.navigate(RouteBuilder.clientQuotes(clientID))
                    "Phone Numbers" -> controller.navigate(RouteBuilder.clientPhones(clientID))
                    "Work Orders" -> controller.navigate(RouteBuilder.clientWorkOrders(clientID))
                    "Contacts" -> controller.navigate(RouteBuilder.clientContacts(clientID))
                    "Locations" -> controller.navigate(RouteBuilder.clientLocations(clientID))
                    "Payments" -> controller.navigate(RouteBuilder.clientPayments(clientID))
                    "Notes" -> controller.navigate(RouteBuilder.clientContacts(clientID))
                    "Edit" -> controller.navigate(RouteBuilder.clientEdit(clientID))
                    "Attachments" -> controller.navigate(RouteBuilder.clientAttachments(clientID))
                    "Users" -> controller.navigate(RouteBuilder.clientUsers(clientID))
                }
            },
            modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)

        )

        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            StandardCard(
                cardHeader = {
                    CardIntro(title = "Contact Information", subtitle = "Basic contact information of the customer.")
                },
                cardBody = {
                    CardGroupedField(
                        clientState.typeOfClientInput,
                        listOf("From" to "Organization Name", "Email" to "Email Address", "PhoneNumber" to "Main Phone Number"),
                        listOf(
                            FormFieldData(clientState.typeOfClientInput, typeError ?: "", "Type", options = typeOptions) {value:String -> viewModel.updateTypeOfClientInput(value)},
                            FormFieldData(clientState.emailInput, emailError ?: "", "Email") {value:String -> viewModel.updateEmailInput(value)},
                            FormFieldData(clientState.companyOrUserNameInput, companyNameError ?: "", "Business Name") {value:String -> viewModel.updateCompanyOrUserNameInput(value)},
                            FormFieldData(clientState.firstNameInput, firstNameError ?: "", "First Name") {value:String -> viewModel.updateFirstNameInput(value)},
                            FormFieldData(clientState.lastNameInput, lastNameError ?: "", "Last Name") {value:String -> viewModel.updateLastNameInput(value)},
                            FormFieldData(clientState.address1Input, address1Error ?: "", "Address 1") {value:String -> viewModel.updateAddress1Input(value)},
                            FormFieldData(clientState.address2Input, "", "Address 2") {value:String -> viewModel.updateAddress2Input(value)},
                            FormFieldData(clientState.cityInput, cityError ?: "", "City") {value:String -> viewModel.updateCityInput(value)},
                            FormFieldData(clientState.selectedStateCode, stateError ?: "", "State", options = stateOptions) {value:String -> viewModel.updateSelectedStateCode(value)},
                            FormFieldData(clientState.zipCodeInput, zipError ?: "", "ZIP / Postal Code") {value:String -> viewModel.updateZipCodeInput(value)},
                            FormFieldData(clientState.selectedFlagged, "", "Flagged", options = flaggedOptions) {value:String -> viewModel.updateSelectedFlagged(value)},
                            FormFieldData(clientState.notesInput, "", "Notes", takesEntireLength = true) {value:String -> viewModel.updateNotesInput(value)},
                        ),
                    )
                },
                cardFooter = {
                    CardSaveFooter {
                        // Required fields are checked before anything is sent
                        typeError = if (clientState.typeOfClientInput.isBlank()) "Required" else null
                        companyNameError = if (clientState.companyOrUserNameInput.isBlank()) "Required" else null
                        firstNameError = if (clientState.firstNameInput.isBlank()) "Required" else null
                        lastNameError = if (clientState.lastNameInput.isBlank()) "Required" else null
                        address1Error = if (clientState.address1Input.isBlank()) "Required" else null
                        cityError = if (clientState.cityInput.isBlank()) "Required" else null
                        stateError = if (clientState.selectedStateCode.isBlank()) "Required" else null
                        zipError = if (clientState.zipCodeInput.isBlank()) "Required" else null
                        emailError = if (clientState.emailInput.isBlank()) "Required" else null
                        // Every error field is assigned before they are combined, so one press
                        // marks all blank required fields at once, not just the first.
                        val isValid = typeError == null && companyNameError == null && firstNameError == null &&
                            lastNameError == null && address1Error == null && cityError == null &&
                            stateError == null && zipError == null && emailError == null
                        // isSaving blocks repeated presses from sending overlapping saves. Both
                        // callbacks clear it, so a failed save can be retried.
                        if (isValid && !isSaving) {
                            isSaving = true
                            // The values come from clientState as read in the latest composition,
                            // so they are the inputs shown on screen at the time of the press.
                            saveClient(viewModel, clientID, clientState.typeOfClientInput, clientState.companyOrUserNameInput, clientState.firstNameInput, clientState.lastNameInput, clientState.address1Input, clientState.address2Input, clientState.cityInput, clientState.selectedStateCode, clientState.zipCodeInput, clientState.emailInput, clientState.notesInput, clientState.selectedFlagged, {isSaving = false; toastViewModel.showToast(it, ToastType.Success)}, {isSaving = false; toastViewModel.showToast(it, ToastType.Error)} )
                        }
                    }
                }
            )
        }
    }
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = toastViewModel::dismissToast
    )
}

/**
 * Maps the flat form values onto a ClientsModel and passes the view model's message straight to
 * the matching callback.
 */
private fun saveClient(
    viewModel: ClientsViewModel,
    clientID: String,
    type: String,
    companyName: String,
    firstName: String,
    lastName: String,
    address1: String,
    address2: String,
    city: String,
    state: String,
    zip: String,
    email: String,
    notes: String,
    flagged: String,
    onSuccess : (String) -> Unit,
    onError : (String) -> Unit
) {
    // Every save sends isEmployee = false and the fixed dateCreated value, whatever the loaded
    // client held for those fields. The selected state code is sent as stateID.
    viewModel.saveClient(
        ClientsModel(
            id = clientID,
            typeOfClient = type,
            companyOrUserName = companyName,
            firstName = firstName,
            lastName = lastName,
            address1 = address1,
            address2 = address2,
            city = city,
            stateID = state,
            zipCode = zip,
            email = email,
            notes = notes,
            selectedFlagged = flagged,
            isEmployee = false,
            dateCreated = "1900-01-01"
        ),
        { onSuccess(it) },
        { onError(it) }
    )
}
