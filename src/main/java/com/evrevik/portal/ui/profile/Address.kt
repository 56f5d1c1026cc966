/*
 * Shows and saves the profile's postal address on a Compose screen. EditAddress asks the
 * ProfileViewModel to load the address, shows a spinner while its loading flow is true, and then
 * composes EditAddressContent. That content fetches the state list through a SettingsViewModel and
 * writes the loaded fields back into the profile view model. Each field takes its value from
 * profileUiState and sends edits to the view model's update methods. On submit, the form is
 * validated and per-field errors are set; only a fully valid form goes through saveAddress to the
 * view model, and the outcome is reported as a toast through a shared ToastViewModel.
 */
package com.evrevik.portal.ui.profile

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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.ProfileAccountModel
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
import com.evrevik.portal.ui.theme.EnergyBlue
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.utils.validateZipCode
import com.evrevik.portal.viewmodels.ProfileViewModel
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.factories.SettingsViewModelFactory
import kotlinx.coroutines.flow.first

@Composable
fun EditAddress(navController: NavController, viewModel: ProfileViewModel) {
    // Collected as Compose state so that each change of the view model's loading flag recomposes
    // and switches between the spinner and the form.
    val loading by viewModel.loading.collectAsState()
    // Obtained from the current ViewModelStoreOwner, so this is the same ToastViewModel instance
    // that EditAddressContent resolves; toasts queued here are drawn by the ToastHost in that
    // content.
    val toastViewModel: ToastViewModel = viewModel()

    // Runs once each time this screen enters composition. getAddress loads in the view model's
    // scope and keeps a failure in errorMessage; a failed load shows an error toast, and the form
    // falls back to whatever the view model already holds.
    LaunchedEffect(Unit) {
        // Clears any earlier error first, so an errorMessage left over from a previous call cannot
        // trigger the failure toast after this load.
        viewModel.clearError()
        viewModel.getAddress()
        // Suspends until loading reads false, and only then inspects errorMessage, so the check
        // sees the state after getAddress has settled rather than while it is still running.
        viewModel.loading.first { !it }
        if (viewModel.errorMessage.value != null) {
            toastViewModel.showToast("Failed to load address!", ToastType.Error)
        }
    }

    // While loading is true, EditAddressContent leaves the composition, which discards its
    // remembered error and option state; its LaunchedEffects, including the state list load, start
    // again when it returns.
    if (loading) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    } else {
        EditAddressContent(navController, viewModel)
    }
}

@Composable
private fun EditAddressContent(navController: NavController, viewModel: ProfileViewModel) {
    // Resolves to the same ToastViewModel as EditAddress because both calls use the same owner.
    val toastViewModel: ToastViewModel = viewModel()
    // The factory and its Retrofit service are built on every recomposition, but the factory is
    // only used when the owner has no SettingsViewModel yet; after that the stored instance is
    // returned.
    val settingsViewModel: SettingsViewModel = viewModel(
        factory = SettingsViewModelFactory(RetrofitClient.createService(SettingService::class.java))
    )
    val scrollState = rememberScrollState()
    // Reads a single snapshot of the profile state; the fields, validation and save below all read
    // from this value, so edits made through the update methods appear only once the view model
    // publishes a new profileUiState.
    val profileUiState = viewModel.profileUiState.value
    // Starts the header on this screen's own entry so the dropdown shows where the user is.
    val selectedOption = remember { mutableStateOf("My Address") }
    val states by settingsViewModel.states.collectAsState()
    // Pairs are value to label; the list starts with the "Choose..." entry alone until the state
    // list arrives.
    val stateOptions = remember { mutableStateOf(listOf("" to "Choose...")) }
    val isLoading = remember { mutableStateOf(false) }
    // The four error holders start as null, which means no error is shown; they are set only when
    // the save button is pressed.
    val addressError = remember { mutableStateOf<String?>(null) }
    val cityError = remember { mutableStateOf<String?>(null) }
    val stateError = remember { mutableStateOf<String?>(null) }
    val zipError = remember { mutableStateOf<String?>(null) }

    // Only an exception thrown out of loadStates reaches this catch and becomes an error toast.
    LaunchedEffect(Unit) {
        try {
            settingsViewModel.loadStates()
        } catch (exception: Exception) {
            toastViewModel.showToast("Failed to load states!", ToastType.Error)
        }
    }

    // Keyed on the collected list, so the options are rebuilt whenever the states change. For
    // example, a state whose stateCode is 5 and whose name is "Ohio" becomes the pair "5" to
    // "Ohio", and it is listed after the "Choose..." entry.
    LaunchedEffect(states) {
        stateOptions.value =
                listOf("" to "Choose...") + states.map { it.stateCode.toString() to it.stateName }
    }

    // Reruns whenever profileUiState changes. It pushes every address field back into the view
    // model with null turned into an empty string; for example, a null city becomes
    // updateCity("").
    LaunchedEffect(profileUiState) {
        viewModel.updateAddress1(profileUiState.address1.orEmpty())
        viewModel.updateAddress2(profileUiState.address2.orEmpty())
        viewModel.updateCity(profileUiState.city.orEmpty())
        viewModel.updateState(profileUiState.state.orEmpty())
        viewModel.updateZip(profileUiState.zip.orEmpty())
    }

    // These labels must match the when branches in onOptionSelected exactly, or selecting one does
    // nothing.
    val dropdownOptions =
            listOf(
                    "My Account",
                    "My Address",
                    "Security",
                    "My Email Address",
                    "My Avatar",
                    "Preferences"
            )

    Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {
        // The header stays outside the scrolling column, so it remains visible while the form
        // scrolls.
        HeaderDropdown(
                selectedOption = selectedOption.value,
                options = dropdownOptions,
                label = { it },
                onOptionSelected = { option ->
                    selectedOption.value = option
                    when (option) {
                        "My Account" -> navController.navigate(RouteBuilder.account())
                        "My Avatar" -> navController.navigate(RouteBuilder.avatar())
                        "Preferences" -> navController.navigate(RouteBuilder.preferences())
                        "My Address" -> RouteBuilder.address()
                        "Security" -> navController.navigate(RouteBuilder.security())
                        "My Email Address" -> navController.navigate(RouteBuilder.changeEmail())
                    }
                },
                modifier = Modifier.fillMaxWidth()
        )
        // Only this inner column scrolls, so a long form stays reachable on small screens.
        Column(
                modifier = Modifier.fillMaxSize().verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
        ) {
            StandardCard(
                    headerContent = {
                        Text(
                                text = "Edit Address",
                                style =
                                        MaterialTheme.typography.titleLarge.copy(
                                                fontWeight = FontWeight.Bold
                                        ),
                                color = EnergyBlue
                        )
                    },
                    content = {
                        Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                        ) {
                            // The field shows profileUiState and hands each edit to
                            // updateAddress1, so the typed text appears only after the view
                            // model's state reflects it; the error text appears only after a
                            // submit has failed validation.
                            FloatingLabeledTextField(
                                    value = profileUiState.address1.orEmpty(),
                                    onValueChange = { viewModel.updateAddress1(it) },
                                    label = "Address",
                                    placeholder = "Address",
                                    isError = addressError.value != null,
                                    errorMessage = addressError.value
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            // The second address line has no error state and is not validated on
                            // submit.
                            FloatingLabeledTextField(
                                    value = profileUiState.address2.orEmpty(),
                                    onValueChange = { viewModel.updateAddress2(it) },
                                    label = "Suite/Apartment/Etc",
                                    placeholder = "Suite/Apartment/Etc"
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            FloatingLabeledTextField(
                                    value = profileUiState.city.orEmpty(),
                                    onValueChange = { viewModel.updateCity(it) },
                                    label = "City",
                                    placeholder = "City",
                                    isError = cityError.value != null,
                                    errorMessage = cityError.value
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            // The selected value is the state code from profileUiState, matched
                            // against the value side of each option pair, while the label side is
                            // what the user sees.
                            FloatingLabeledDropDown(
                                    selectedValue = profileUiState.state.orEmpty(),
                                    onValueChange = { viewModel.updateState(it) },
                                    label = "State",
                                    options = stateOptions.value,
                                    isError = stateError.value != null,
                                    errorMessage = stateError.value
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            // The number keyboard only changes the on-screen keyboard and does not
                            // stop other characters from being entered; the zip check on submit
                            // still applies.
                            FloatingLabeledTextField(
                                    value = profileUiState.zip.orEmpty(),
                                    onValueChange = { viewModel.updateZip(it) },
                                    label = "Zip Code",
                                    placeholder = "Zip Code",
                                    isError = zipError.value != null,
                                    errorMessage = zipError.value,
                                    keyboardOptions =
                                            KeyboardOptions(keyboardType = KeyboardType.Number)
                            )
                        }
                    },
                    primaryAction = {
                        Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.End,
                                verticalAlignment = Alignment.Top
                        ) {
                            // Every press validates all four required fields, and each error
                            // holder is overwritten with that field's current result, so a field
                            // corrected since the last press loses its old message. The zip is
                            // passed to validateZipCode as it stands, nullable, while the other
                            // fields are turned into empty strings first. The save starts only
                            // when every result is valid.
                            PrimarySubmitButton(
                                    onClick = {
                                        val address1Result =
                                                validateRequiredField(
                                                        profileUiState.address1.orEmpty(),
                                                        "Address is required"
                                                )

                                        val cityResult =
                                                validateRequiredField(
                                                        profileUiState.city.orEmpty(),
                                                        "City is required"
                                                )

                                        val stateResult =
                                                validateRequiredField(
                                                        profileUiState.state.orEmpty(),
                                                        "Select a state"
                                                )

                                        val zipResult =
                                                validateZipCode(profileUiState.zip)

                                        val validationResults =
                                                listOf(
                                                        "address" to address1Result,
                                                        "city" to cityResult,
                                                        "state" to stateResult,
                                                        "zip" to zipResult,
                                                )

                                        // Update error messages for FloatingLabeledTextField
                                        addressError.value =
                                                validationResults
                                                        .find { it.first == "address" }
                                                        ?.second
                                                        ?.errorMessage

                                        cityError.value =
                                                validationResults
                                                        .find { it.first == "city" }
                                                        ?.second
                                                        ?.errorMessage

                                        stateError.value =
                                                validationResults
                                                        .find { it.first == "state" }
                                                        ?.second
                                                        ?.errorMessage

                                        zipError.value =
                                                validationResults
                                                        .find { it.first == "zip" }
                                                        ?.second
                                                        ?.errorMessage

                                        val hasErrors =
                                                validationResults.any { !it.second.isValid }

                                        if (!hasErrors) {
                                            // Switches the button to its "Saving..." state; both
                                            // the success and the error callback set it back to
                                            // false so the button becomes usable again.
                                            isLoading.value = true
                                            // Every value is taken from the same profileUiState
                                            // snapshot that was just validated, and peopleID
                                            // becomes the record's owner id, with null sent as an
                                            // empty string.
                                            saveAddress(
                                                    viewModel = viewModel,
                                                    parentID =
                                                            profileUiState.peopleID.orEmpty(),
                                                    address1 =
                                                            profileUiState.address1.orEmpty(),
                                                    address2 =
                                                            profileUiState.address2.orEmpty(),
                                                    city = profileUiState.city.orEmpty(),
                                                    state = profileUiState.state.orEmpty(),
                                                    zip = profileUiState.zip.orEmpty(),
                                                    onSuccess = {
                                                        isLoading.value = false
                                                        toastViewModel.showToast(
                                                                it,
                                                                ToastType.Success
                                                        )
                                                    },
                                                    onError = {
                                                        isLoading.value = false
                                                        toastViewModel.showToast(
                                                                it,
                                                                ToastType.Error
                                                        )
                                                    },
                                            )
                                        }
                                    },
                                    isLoading = isLoading.value,
                                    text = "Save Account",
                                    loadingText = "Saving..."
                            )
                        }
                    }
            )
        }
    }
    // Draws every toast held by the shared ToastViewModel, including the load-failure toast queued
    // in EditAddress, which therefore becomes visible only once this content is composed.
    ToastHost(toasts = toastViewModel.toasts, onDismiss = { toastViewModel.dismissToast(it) })
}

/**
 * Puts the form values into a ProfileAccountModel, using parentID as its peopleID, and passes the
 * success and error callbacks to the view model unchanged; each callback receives the message
 * string that is shown in the toast.
 */
private fun saveAddress(
        viewModel: ProfileViewModel,
        parentID: String,
        address1: String,
        address2: String,
        city: String,
        state: String,
        zip: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
) {
    val accountModel =
            ProfileAccountModel(
                    peopleID = parentID,
                    address1 = address1,
                    address2 = address2,
                    city = city,
                    state = state,
                    zip = zip,
            )
    // The view model decides which callback runs and with what message; this function adds no
    // handling of its own.
    viewModel.saveAddress(accountModel, onSuccess, onError)
}
