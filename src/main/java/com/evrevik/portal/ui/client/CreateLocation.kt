/*
 * Builds the screen for adding a location to one client. AddClientLocation loads the user's access
 * level and the client, keeps the client's type from the first client that arrives, and shows a
 * spinner while the locations view model reports loading. Otherwise it renders AddLocationContent.
 * That function loads the state list, offers a header dropdown that navigates to the client's
 * other views, and lays out a form card and an action card that share one set of error holders.
 * addLocation packs the form values into a LocationsModel and hands it, with both callbacks, to
 * the view model.
 */
package com.evrevik.portal.ui.client

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.LocationsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.SettingService
import com.evrevik.portal.network.UserService
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getClientViewOptions
import com.evrevik.portal.viewmodels.ClientLocationsViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.factories.SettingsViewModelFactory
import com.evrevik.portal.viewmodels.factories.UserViewModelFactory

@Composable
fun AddClientLocation(
    navController: NavController,
    clientID: String,
    viewModel: ClientLocationsViewModel,
    clientsViewModel: ClientsViewModel
) {
    val context = LocalContext.current
    // remember keeps one UserPreferences for as long as this call stays in composition, instead of
    // building a new one on every recomposition.
    val userPreferences = remember { UserPreferences(context) }
    // A factory is built on every recomposition, but viewModel() only uses it when no
    // UserViewModel exists yet for the current owner.
    val userViewModel: UserViewModel =
        viewModel(factory = UserViewModelFactory(RetrofitClient.createService(UserService::class.java), userPreferences))
    val client by clientsViewModel.client.collectAsState()
    // Stays empty until the getAccessLevel callback assigns it. Until then, getClientViewOptions
    // receives the empty value.
    var accessLevel by remember { mutableStateOf("") }
    var type by remember { mutableStateOf("") }
    // Guards the type so that later emissions of client, such as a refresh, do not overwrite the
    // type taken first.
    var clientLoaded by remember { mutableStateOf(false) }
    val loading by viewModel.loading.collectAsState()

    // Keyed on Unit, so it runs once each time this call enters composition. The try only catches
    // exceptions thrown directly by these two calls.
    LaunchedEffect(Unit) {
        try {
            userViewModel.getAccessLevel { result ->
                accessLevel = result
            }
            clientsViewModel.getClient(clientID)
        } catch (e: Exception) {
            // Failures while loading are ignored here
        }
    }

    // Take the client type once, from the first loaded client
    LaunchedEffect(client) {
        // client is a delegated property, so Kotlin cannot smart-cast it and the !! is needed.
        // Example: the first emission is null, so nothing happens. The next carries type
        // "Business", so type becomes "Business" and every later emission is skipped.
        if (!clientLoaded && client != null) {
            clientLoaded = true
            type = client!!.type
        }
    }

    // While loading is true, AddLocationContent leaves composition once the fade ends. Its
    // remembered values, such as errors and state options, start over when it comes back.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            Box(
                modifier = Modifier.Companion.fillMaxSize(),
                contentAlignment = Alignment.Companion.Center
            ) {
                CircularProgressIndicator()
            }
        } else {
            AddLocationContent(
                navController,
                clientID,
                type,
                accessLevel,
                viewModel
            )
        }
    }
}

@Composable
fun AddLocationContent(
    navController: NavController,
    clientID: String,
    clientType: String,
    accessLevel: String,
    viewModel: ClientLocationsViewModel
) {
    // No factory is given, so the default view model factory creates it.
    val toastViewModel: ToastViewModel = viewModel()

    val settingsViewModel: SettingsViewModel = viewModel(
        factory = SettingsViewModelFactory(RetrofitClient.createService(SettingService::class.java))
    )
    val statesUIState by settingsViewModel.states.collectAsState()
    // Each pair is a value and its label. The leading pair is the no-selection entry.
    val stateOptions = remember { mutableStateOf(listOf("" to "Choose...")) }

    // Holds the fixed client types, behind the same leading no-selection pair.
    val typeOptions = remember { mutableStateOf(listOf("" to "Choose...", "Business" to "Business", "Individual" to "Individual")) }

    val scrollState = rememberScrollState()
    // Updated before navigating, so the dropdown shows the chosen title while the route changes.
    var currentViewTitle by remember { mutableStateOf("Locations") }

    // Reading .value here makes this function recompose when the form state changes.
    val uiState = viewModel.locationUiState.value

    // Only the second card receives this.
    val isLoading = remember { mutableStateOf(false) }

    // Each error starts as null. The same state holders go to both cards, so both cards see one
    // set of errors.
    val typeError = remember { mutableStateOf<String?>(null) }
    val companyNameError = remember { mutableStateOf<String?>(null) }
    val firstNameError = remember { mutableStateOf<String?>(null) }
    val lastNameError = remember { mutableStateOf<String?>(null) }
    val addressError = remember { mutableStateOf<String?>(null) }
    val cityError = remember { mutableStateOf<String?>(null) }
    val stateError = remember { mutableStateOf<String?>(null) }
    val zipError = remember { mutableStateOf<String?>(null) }

    // Only an exception thrown by loadStates itself reaches the toast.
    LaunchedEffect(Unit) {
        try {
            settingsViewModel.loadStates()
        } catch (e: Exception) {
            toastViewModel.showToast("Failed to load states!", ToastType.Error)
        }
    }

    LaunchedEffect(statesUIState) {
        // Rebuilt on every change, always with the placeholder first. Example: one state with code
        // 7 and name "Ohio" gives [("", "Choose..."), ("7", "Ohio")].
        stateOptions.value = listOf("" to "Choose...") + statesUIState.map { it.stateCode.toString() to it.stateName }
    }

    // Recomputed on each recomposition, so the options follow accessLevel and clientType once they
    // load.
    val viewOptions = getClientViewOptions(accessLevel, clientType)

    Column(modifier = Modifier.Companion.fillMaxSize()) {
        // A title that matches no branch of the when still becomes the header title, but no
        // navigation happens. Note that "Tasks" routes to clientView.
        HeaderDropdown(
            currentTitle = currentViewTitle,
            options = viewOptions,
            getLabel = { it },
            onOptionSelected = { selectedTitle ->
                currentViewTitle = selectedTitle

                when (selectedTitle) {
                    "Quotes" -> navController.navigate(RouteBuilder.clientQuotes(clientID))
                    "Phone Numbers" -> navController.navigate(RouteBuilder.clientPhones(clientID))
                    "Contacts" -> navController.navigate(RouteBuilder.clientContacts(clientID))
                    "Edit" -> navController.navigate(RouteBuilder.clientEdit(clientID))
                    "Notes" -> navController.navigate(RouteBuilder.clientNotes(clientID))
                    "Tasks" -> navController.navigate(RouteBuilder.clientView(clientID))
                    "Users" -> navController.navigate(RouteBuilder.clientUsers(clientID))
                    "Work Orders" -> navController.navigate(RouteBuilder.clientWorkOrders(clientID))
                    "Locations" -> navController.navigate(RouteBuilder.clientLocations(clientID))
                    "Attachments" -> navController.navigate(RouteBuilder.clientAttachments(clientID))
                    "Payments" -> navController.navigate(RouteBuilder.clientPayments(clientID))
                }
            },
            modifier = Modifier.Companion
                .fillMaxWidth()
                .padding(bottom = 8.dp)
        )

        Column(
            modifier = Modifier.Companion
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(16.dp)
        ) {
            // cardOneContent gets only the state and type options plus the error holders.
            // cardTwoContent also gets the navigation, toast and loading holders.
            StandardCard(
                cardOneContent = {
                    AddLocationFields(
                        uiState,
                        viewModel,
                        typeOptions,
                        typeError,
                        companyNameError,
                        firstNameError,
                        lastNameError,
                        addressError,
                        cityError,
                        stateOptions,
                        stateError,
                        zipError
                    )
                },
                cardTwoContent = {
                    AddLocationColumnContent(
                        uiState,
                        viewModel,
                        clientID,
                        toastViewModel,
                        navController,
                        typeError,
                        companyNameError,
                        firstNameError,
                        lastNameError,
                        addressError,
                        cityError,
                        stateError,
                        zipError,
                        isLoading
                    )(this)
                }
            )
        }
    }
    // ToastHost sits after the Column, at the top level of this function, so toasts draw outside
    // the scrolling form.
    val toasts = toastViewModel.toasts
    ToastHost(
        toasts = toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

/**
 * Performs no checks of its own. locationID 0 is sent for the new record, and onSuccess and
 * onError go unchanged to the view model.
 */
internal fun addLocation(viewModel: ClientLocationsViewModel, parentID: String, type: String, companyName: String, firstName: String, lastName: String,
                 address1: String, address2: String, city: String, state: String, zip: String, notes: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
    viewModel.addLocation(
        LocationsModel(
            locationID = 0,
            parentID = parentID,
            type = type,
            companyName = companyName,
            firstName = firstName,
            lastName = lastName,
            address1 = address1,
            address2 = address2,
            city = city,
            state = state,
            zip = zip,
            notes = notes
        ), onSuccess, onError)
}
