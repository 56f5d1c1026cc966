/*
 * Shows an address-settings form that loads the stored settings, lets the user edit street, suite,
 * city, state and zip, checks the required fields and the zip, and saves them through
 * SettingsViewModel. EditAddressSettings shows a spinner while the view model's loading flag is
 * true and composes the form only once it is false. The form reads every field from that view
 * model's settingsUiState and sends each edit back through its update methods. Save goes through
 * saveAddressSettings, which wraps the values in a SettingsAddressModel. A second
 * SettingsViewModel, built from a Retrofit SettingService, supplies the dropdown's state list, and
 * a ToastViewModel reports load and save outcomes.
 */
package com.evrevik.portal.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.SettingsAddressModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.SettingService
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.ValidationResult
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.utils.validateZipCode
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.factories.SettingsViewModelFactory
import kotlinx.coroutines.flow.first

@Composable
fun EditAddressSettings(
    navController: NavController,
    viewModel: SettingsViewModel
) {
    // Collecting loading as state recomposes this function whenever the flag changes, which
    // switches between the spinner and the form.
    val isLoading = viewModel.loading.collectAsState().value
    // With no key or factory, viewModel() returns the ToastViewModel already held by the current
    // ViewModelStoreOwner, so the form's own viewModel() call gets this same instance.
    val toastViewModel: ToastViewModel = viewModel()

    // Keyed on Unit, so settings are fetched once each time this screen enters composition, not on
    // every recomposition. getSettings loads in the view model's scope and keeps a failure in
    // errorMessage, which is reported as an error toast.
    LaunchedEffect(Unit) {
        // Clearing first keeps an errorMessage left over from an earlier call from raising the
        // failure toast below.
        viewModel.clearError()
        viewModel.getSettings()
        // Suspends until loading holds false, so errorMessage is checked only after loading
        // reports it is done.
        viewModel.loading.first { !it }
        if (viewModel.errorMessage.value != null) {
            toastViewModel.showToast("Failed to load settings!", ToastType.Error)
        }
    }

    // While loading is true the form leaves composition, and its remembered values (errors,
    // isSaving, headerSelection, stateOptions) start over when it comes back.
    if (isLoading) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    } else {
        EditAddressSettingsContent(
            navController = navController,
            viewModel = viewModel
        )
    }
}

@Composable
private fun EditAddressSettingsContent(
    navController: NavController,
    viewModel: SettingsViewModel
) {
    //---- Helper Definitions ----
    val toastViewModel: ToastViewModel = viewModel()
    // Starts with a single empty-code "Choose..." entry, so the dropdown has an option before any
    // states arrive; the effect on states rebuilds the list with this entry first.
    var stateOptions by remember { mutableStateOf(listOf("" to "Choose...")) }
    val scrollState = rememberScrollState()
    // A new service object is created on every recomposition; it only matters the first time, when
    // the factory below uses it.
    val apiService = RetrofitClient.createService(SettingService::class.java)
    // viewModel() calls the factory only if this owner holds no SettingsViewModel under the
    // default key yet; otherwise the existing instance is returned and this apiService is not
    // used.
    val settingsViewModel: SettingsViewModel = viewModel(factory = SettingsViewModelFactory(apiService))
    // Each new states list emitted here restarts the LaunchedEffect keyed on states, which
    // rebuilds stateOptions.
    val states by settingsViewModel.states.collectAsState()


    // Reading .value during composition makes a new settingsUiState trigger recomposition, and
    // every field, the validation and the save below use this one snapshot.
    val settingsUiState = viewModel.settingsUiState.value

    //---- State ----
    var headerSelection by remember { mutableStateOf("Address Settings") }
    // Passed to the button as its loading flag; it is set to true only after validation passes and
    // set back to false in both the success and the error callback.
    var isSaving by remember { mutableStateOf(false) }

    //---- Validation State ----
    var addressError by remember { mutableStateOf<String?>(null) }
    var cityError by remember { mutableStateOf<String?>(null) }
    var stateError by remember { mutableStateOf<String?>(null) }
    var zipError by remember { mutableStateOf<String?>(null) }

    //---- Lifecycle ----
    LaunchedEffect(Unit) {
        try {
            // An exception thrown by this call is caught and shown as an error toast, so it does
            // not propagate out of the effect.
            settingsViewModel.loadStates()
        } catch (e: Exception) {
            toastViewModel.showToast("Failed to load states!", ToastType.Error)
        }
    }

    //---- Side Effects ----
    LaunchedEffect(states) {
        // Rebuilds the options from scratch on each change, for example a state with stateCode 12
        // and stateName "Texas" becomes "12" to "Texas", listed after the "Choose..." entry.
        stateOptions = listOf("" to "Choose...") + states.map { state ->
            state.stateCode.toString() to state.stateName
        }
    }

    //---- Side Effects ----
    LaunchedEffect(settingsUiState) {
        // Reruns whenever a different settingsUiState is seen and writes each field back through
        // the update methods, with null fields sent as empty strings.
        viewModel.updateAddress1(settingsUiState.address1 ?: "")
        viewModel.updateAddress2(settingsUiState.address2 ?: "")
        viewModel.updateCity(settingsUiState.city ?: "")
        viewModel.updateState(settingsUiState.state ?: "")
        viewModel.updateZip(settingsUiState.zip ?: "")
    }

    //---- Dropdown Options ----
    val headerOptions = listOf(
        "Email Settings",
        "Filter Settings",
        "Address Settings",
        "Tax Settings",
        "Merchant Settings",
        "Version Settings"
    )

    //---- Screen Layout ----
    Column(modifier = Modifier.fillMaxSize()) {
        //---- Top Header ----
        HeaderDropdown(
            selected = headerSelection,
            options = headerOptions,
            getLabel = { it },
            onSelected = { selected ->
                headerSelection = selected
                when (selected) {
                    "Email Settings" -> navController.navigate(RouteBuilder.settingsEmail())
                    "Filter Settings" -> navController.navigate(RouteBuilder.settingsFilter())
                    "Address Settings" -> navController.navigate(RouteBuilder.settingsAddress())
                    "Tax Settings" -> navController.navigate(RouteBuilder.settingsTax())
                    "Merchant Settings" -> navController.navigate(RouteBuilder.settingsMerchant())
                    "Version Settings" -> navController.navigate(RouteBuilder.settingsSite())
                }
            },
            modifier = Modifier.fillMaxWidth()
        )

        //---- Content Area ----
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
        ) {
            //---- Address Settings Card ----
            StandardCard(
                title = {
                    Text(text = "Address")
                },
                content = {
                    Column {
                        // The shown text comes only from settingsUiState, so a keystroke appears
                        // only after updateAddress1 causes a new settingsUiState to be published.
                        FloatingLabeledTextField(
                            label = "Address",
                            placeholder = "Address",
                            value = settingsUiState.address1?: "",
                            onValueChange = { viewModel.updateAddress1(it) },
                            isError = addressError != null,
                            errorMessage = addressError
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // The suite field has no error state and is not part of the Save
                        // validation, so it may be left empty.
                        FloatingLabeledTextField(
                            label = "Suite/Apartment/Etc",
                            placeholder = "Suite/Apartment/Etc",
                            value = settingsUiState.address2 ?: "",
                            onValueChange = { viewModel.updateAddress2(it) }
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        FloatingLabeledTextField(
                            label = "City",
                            placeholder = "City",
                            value = settingsUiState.city ?: "",
                            onValueChange = { viewModel.updateCity(it) },
                            isError = cityError != null,
                            errorMessage = cityError
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // Until loadStates fills stateOptions, the only choice offered is
                        // "Choose...".
                        FloatingLabeledDropDown(
                            label = "State",
                            value = settingsUiState.state ?: "",
                            onValueChange = { viewModel.updateState(it) },
                            options = stateOptions,
                            isError = stateError != null,
                            errorMessage = stateError
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // The Number keyboard type only selects the on-screen keyboard and does
                        // not restrict what is entered; the zip is checked by validateZipCode only
                        // when Save is pressed.
                        FloatingLabeledTextField(
                            label = "Zip Code",
                            placeholder = "Zip Code",
                            value = settingsUiState.zip ?: "",
                            onValueChange = { viewModel.updateZip(it) },
                            isError = zipError != null,
                            errorMessage = zipError,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                        )
                    }
                },
                actions = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End
                    ) {
                        // The button's label changes to "Saving..." while isSaving is true.
                        PrimarySubmitButton(
                            isLoading = isSaving,
                            label = "Save",
                            loadingLabel = "Saving...",
                            onClick = {
                                // Validate fields
                                val validations = mutableListOf<Pair<String, ValidationResult>>().apply {
                                    // All four checks run on every click, so each error variable
                                    // below is refreshed from its own result, not just the first
                                    // one that fails.
                                    add("address" to validateRequiredField(settingsUiState.address1 ?: "", "Address is required"))
                                    add("city" to validateRequiredField(settingsUiState.city ?: "", "City is required"))
                                    add("state" to validateRequiredField(settingsUiState.state ?: "", "Select a state"))
                                    add("zip" to validateZipCode(settingsUiState.zip ?: ""))
                                }
                                addressError = validations.find { it.first == "address" }?.second?.errorMessage
                                cityError = validations.find { it.first == "city" }?.second?.errorMessage
                                stateError = validations.find { it.first == "state" }?.second?.errorMessage
                                zipError = validations.find { it.first == "zip" }?.second?.errorMessage

                                if (validations.all { it.second.isValid }) {
                                    // Set only when every one of the four results is valid; if any
                                    // check fails, nothing is sent and the field errors are shown.
                                    isSaving = true
                                    // The values sent are the same snapshot that was just
                                    // validated, with nulls sent as empty strings, and the
                                    // callbacks reset isSaving before showing the message in a
                                    // toast.
                                    saveAddressSettings(
                                        viewModel = viewModel,
                                        address1 = settingsUiState.address1 ?: "",
                                        address2 = settingsUiState.address2 ?: "",
                                        city = settingsUiState.city ?: "",
                                        state = settingsUiState.state ?: "",
                                        zip = settingsUiState.zip ?: "",
                                        onSuccess = { msg ->
                                            isSaving = false
                                            toastViewModel.showToast(msg, ToastType.Success)
                                        },
                                        onError = { msg ->
                                            isSaving = false
                                            toastViewModel.showToast(msg, ToastType.Error)
                                        }
                                    )
                                }
                            }
                        )
                    }
                }
            )
        }
    }

    //---- Toast Host ----
    val toasts = toastViewModel.toasts
    // Shows the shared toast list, and dismissing a toast removes it through dismissToast on the
    // same ToastViewModel.
    ToastHost(
        toasts = toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

//---- Helper Functions ----
private fun saveAddressSettings(
    viewModel: SettingsViewModel,
    address1: String,
    address2: String,
    city: String,
    state: String,
    zip: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    // settingsID is always 1 here. No id from the loaded settings is passed through.
    viewModel.saveAddress(
        SettingsAddressModel(
            settingsID = 1,
            address1 = address1,
            address2 = address2,
            city = city,
            state = state,
            zip = zip
        ),
        onSuccess,
        onError
    )
}
