/*
 * Shows the edit screen for one client. EditClient fetches the user's access level and the client
 * by ID, then shows a spinner, an error message or the edit form, depending on the view model's
 * loading flag and current client. EditClientContent builds the form: a header dropdown that moves
 * to the client's other tabs, a card with the editable fields and the save control, and a toast
 * host for messages. It also loads the list of states through a settings view model and turns it
 * into dropdown options. saveClient packs the edited values into a ClientsModel and hands it, with
 * success and error callbacks, to the view model's saveClient.
 */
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
    // client is read on every composition, and the LaunchedEffect keyed on it below runs again
    // each time a different value is seen here.
    val client = viewModel.currentClient.value

    // accessLevel stays empty until the getAccessLevel callback fills it, so the tab options are
    // first built from an empty access level.
    var accessLevel by remember { mutableStateOf("") }
    // clientType stays empty until the first non-null client arrives.
    var clientType by remember { mutableStateOf("") }
    val loading by viewModel.loading.collectAsState()

    // Keyed on clientID, so this runs again if the screen is reused for another client. Any
    // exception is swallowed, and the screen then depends on loading and client alone to show the
    // error text.
    LaunchedEffect(clientID) {
        try {
            userViewModel.getAccessLevel {
                accessLevel = it
            }
            viewModel.getClient(clientID)
        } catch (e: Exception) {
        }
    }
    // The flag makes the copy below happen only once. Later changes to currentClient, such as
    // after a save, do not change clientType or the tab list built from it.
    var hasClientBeenLoaded by remember { mutableStateOf(false) }

    LaunchedEffect(client) {
        if (!hasClientBeenLoaded && client != null) {
            hasClientBeenLoaded = true
            clientType = client.type
        }
    }

    // loading is checked before client, so a client still held from an earlier fetch is not shown
    // while a new fetch runs.
    if (loading) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    } else if (client == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Client not found or failed to load", color = Color.Red)
        }
    } else {
        // clientType is passed, not client.type, so the tab options keep the type captured at
        // first load.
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

    // The factory is built on every composition, but viewModel only uses it the first time and
    // then returns the instance already stored for this owner.
    val settingsViewModel : SettingsViewModel = viewModel(
        factory = SettingsViewModelFactory(
            RetrofitClient.createService(SettingService::class.java)
        )
    )
    val toastViewModel: ToastViewModel = viewModel()

    // "Edit" is the current tab, so the dropdown opens with this screen's own entry selected.
    var selectedTab by remember { mutableStateOf("Edit") }
    val stateList by settingsViewModel.states.collectAsState()
    // Each option is a key to label pair. The list holds only the blank entry until the effect on
    // stateList fills it.
    val stateOptions = remember { mutableStateOf(listOf<Pair<String, String>>("" to "Choose...")) }
    val typeOptions = remember { mutableStateOf(listOf<Pair<String, String>>("" to "Choose...", "Business" to "Business", "Individual" to "Individual",)) }
    val flaggedOptions = remember { mutableStateOf(listOf<Pair<String, String>>("No" to "No", "Warn" to "Warn", "Yes" to "Yes")) }
    val scrollState = rememberScrollState()

    val clientState = viewModel.clientUiState.value

    // The error states hold null when a field has no error. The fields and the save footer share
    // these same instances: the footer sets errors and the fields show them.
    val isSaving = remember { mutableStateOf(false) }
    val typeError = remember { mutableStateOf<String?>(null) }
    val companyNameError = remember { mutableStateOf<String?>(null) }
    val firstNameError = remember { mutableStateOf<String?>(null) }
    val lastNameError = remember { mutableStateOf<String?>(null) }
    val address1Error = remember { mutableStateOf<String?>(null) }
    val cityError = remember { mutableStateOf<String?>(null) }
    val stateError = remember { mutableStateOf<String?>(null) }
    val zipError = remember { mutableStateOf<String?>(null) }
    val emailError = remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the states are requested once each time this content enters composition. A
    // failure shows an error toast and the state list keeps only the blank entry.
    LaunchedEffect(Unit) {
        try {
            settingsViewModel.loadStates()
        } catch (e: Exception) {
            toastViewModel.showToast("Failed to load states!", ToastType.Error)
        }
    }

    LaunchedEffect(stateList) {
        // The blank "Choose..." entry stays first. Choosing it leaves the state blank, which the
        // save check reports. Keys are stateCode as text.
        stateOptions.value = listOf<Pair<String, String>>("" to "Choose...") + stateList.map { it.stateCode.toString() to it.stateName}
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The identity lambda uses each option string as its own label. A selection that matches
        // no branch only changes selectedTab. "Edit" navigates to this same route again.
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
                    "Notes" -> controller.navigate(RouteBuilder.clientNotes(clientID))
                    "Edit" -> controller.navigate(RouteBuilder.clientEdit(clientID))
                    "Attachments" -> controller.navigate(RouteBuilder.clientAttachments(clientID))
                    "Users" -> controller.navigate(RouteBuilder.clientUsers(clientID))
                }
            },
            modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)

        )

        // Only this inner Column scrolls, so the header dropdown stays fixed above the card.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // EditClientFields and EditClientSaveContent each return something that is called with
            // the card slot's receiver, passed as this.
            StandardCard(
                cardHeader = {
                    CardIntro(title = "Contact Information", subtitle = "Basic contact information of the customer.")
                },
                cardBody = {
                    // The fields show clientState and send each edit to the view model's update*.
                    EditClientFields(
                        clientState, viewModel, typeOptions, typeError, emailError, companyNameError, firstNameError,
                        lastNameError, address1Error, cityError, stateOptions, stateError, zipError, flaggedOptions
                    )(this)
                },
                cardFooter = {
                    // Required fields are checked before anything is sent. isSaving blocks repeated
                    // presses from sending overlapping saves; both callbacks clear it, so a failed
                    // save can be retried.
                    EditClientSaveContent(
                        clientState, viewModel, clientID, toastViewModel, typeError, companyNameError, firstNameError,
                        lastNameError, address1Error, cityError, stateError, zipError, emailError, isSaving
                    )(this)
                }
            )
        }
    }
    // ToastHost sits outside both Columns, so toasts are not part of the scrolling form.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = toastViewModel::dismissToast
    )
}

/**
 * Values are passed on as given, with no checks here; the required-field checks are made by the
 * caller before this runs. Each callback gets the message string that the view model's saveClient
 * hands back.
 */
internal fun saveClient(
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
    // Every save sends isEmployee = false and the fixed dateAdded value, whatever the loaded
    // client held for those fields.
    viewModel.saveClient(
        ClientsModel(
            clientID = clientID,
            type = type,
            companyName = companyName,
            firstName = firstName,
            lastName = lastName,
            address1 = address1,
            address2 = address2,
            city = city,
            state = state,
            zip = zip,
            email = email,
            notes = notes,
            flagged = flagged,
            isEmployee = false,
            dateAdded = "1900-01-01"
        ),
        { onSuccess(it) },
        { onError(it) }
    )
}
