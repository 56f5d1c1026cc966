/*
 * Shows an edit screen for one client location. EditLocation asks ClientLocationsViewModel to load
 * the location whose ID arrives as text, then shows a spinner, an error text or the form,
 * depending on the loading flag and the loaded location. The form, EditLocationContent, keeps one
 * nullable local value per field; null means unedited, so both the field and the save fall back to
 * viewModel.currentLocation. A SettingsViewModel supplies the state list for the State picker, and
 * a ToastViewModel reports outcomes. Saving goes through saveLocation, which packs the strings
 * into a LocationsModel and hands it, with success and error callbacks, to the view model; success
 * returns to the location list.
 */
package com.evrevik.portal.ui.locations

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.LocationsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.SettingService
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ClientLocationsViewModel
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.factories.SettingsViewModelFactory

/**
 * Chooses one of three views on each composition. The location is fetched again only when
 * locationID changes, since LaunchedEffect restarts on a new key and not on recomposition.
 */
@Composable
fun EditLocation(
    navController: NavController,
    locationID: String,
    viewModel: ClientLocationsViewModel
) {
    val currentLocation = viewModel.currentLocation.value
    // Collected as Compose state, so a change of the loading flag recomposes this function and can
    // move it between spinner, error and form.
    val loading by viewModel.loading.collectAsState()


    // Fetch location whenever the ID changes
    LaunchedEffect(locationID) {
        // locationID must hold digits that fit an Int, because toInt throws NumberFormatException
        // otherwise. The same parse runs again in the branch test and before the form is shown.
        viewModel.getLocation(locationID.toInt())
    }

    when {
        // Loading is checked before the null test, so the spinner shows while a fetch runs, even
        // if an earlier location is still held. While this location saves, the form stays, so a
        // refused save keeps what was typed.
        loading && currentLocation?.locationID != locationID.toInt() -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }

        // Reached only when no fetch is running. While loading, a null location has a null ID,
        // which differs from any requested ID, so the spinner stays up instead.
        currentLocation == null -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Location not found or failed to load", color = Color.Red)
            }
        }

        else -> {
            EditLocationContent(navController, locationID.toInt(), viewModel)
        }
    }
}

/**
 * Edit form. The fields read viewModel.currentLocation until they are edited.
 */
@Composable
private fun EditLocationContent(
    navController: NavController,
    locationID: Int,
    viewModel: ClientLocationsViewModel
) {
    // viewModel() returns the ToastViewModel of the nearest ViewModelStoreOwner. The same instance
    // therefore persists across recompositions and holds the toasts that ToastHost shows below.
    val toastViewModel : ToastViewModel = viewModel()
    val apiService = RetrofitClient.createService(SettingService::class.java)
    // The factory, and so apiService, is used only when the store has no SettingsViewModel yet.
    // Later recompositions get the existing instance, whatever service they build.
    val settingsViewModel: SettingsViewModel =
        viewModel(
            factory = SettingsViewModelFactory(apiService)
        )
    // Collect states
    val states by settingsViewModel.states.collectAsState()

    // Starts with just the placeholder so the State picker has a blank choice before any states
    // arrive.
    var options by remember { mutableStateOf(listOf("" to "Choose...")) }

    // Fixed location-type choices whose keys equal their labels, with the empty key as the
    // placeholder. This state is never reassigned.
    val optionsAll = remember { mutableStateOf(listOf("" to "Choose...", "Business" to "Business", "Individual" to "Individual")) }


    val scrollState = rememberScrollState()
    val state = viewModel.locationUiState.value
    // Drives the footer's processing flag. It is set before a save and cleared only in onError,
    // because a successful save leaves this screen.
    val saving = remember { mutableStateOf(false) }
    // Each field value stays null until the user edits it. While it is null, the field shows the
    // loaded location's value; once set, even to an empty text, the local value wins. For example,
    // clearing a Notes field that held text shows and saves an empty text.
    var companyName by remember { mutableStateOf<String?>(null) }
    var firstName by remember { mutableStateOf<String?>(null) }
    var lastName by remember { mutableStateOf<String?>(null) }
    var street1 by remember { mutableStateOf<String?>(null) }
    var street2 by remember { mutableStateOf<String?>(null) }
    var city by remember { mutableStateOf<String?>(null) }
    var zip by remember { mutableStateOf<String?>(null) }
    var notes by remember { mutableStateOf<String?>(null) }
    var locationType by remember { mutableStateOf<String?>(null) }
    var stateCode by remember { mutableStateOf<String?>(null) }

    // The Unit key runs the load once, when this content enters composition. The catch only sees
    // exceptions thrown out of loadStates itself and turns them into an error toast.
    LaunchedEffect(Unit) {
        try {
            settingsViewModel.loadStates()
        } catch (e: Exception) {
            toastViewModel.showToast("Failed to load states!", type = ToastType.Error)
        }
    }
    // Update options when states are loaded
    LaunchedEffect(states) {
        // Keyed on the list, so it reruns whenever a different states list is emitted and rebuilds
        // the options from scratch. Two loaded states give three options: the placeholder first,
        // then each state keyed by stateCode as text with its state name as the label.
        options = listOf("" to "Choose...") +
                states.map { it.stateCode.toString() to it.stateName }
    }


    // verticalScroll comes before padding, so the 16 dp padding sits inside the scrolled area and
    // moves with the fields.
    Column(Modifier.fillMaxSize()) {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(16.dp)
        ) {
        // Location Type and State are pickers that take selectedValue and options; the other
        // fields take value. Capitalization differs per field: type, state and ZIP use Characters,
        // names, streets and city use Words, and notes use Sentences.
        StandardCard(
            title = { Text("Edit Location") },

        content = {
        EditCustomField(
            label = "Location Type",
            options = optionsAll.value,
            fieldName = "locationType",
            selectedValue = locationType ?: viewModel.currentLocation.value?.type ?: "",
            onValueChange = { locationType = it },
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),

            )

                EditCustomField(
                    label = "Company Name",
                    value = companyName ?: viewModel.currentLocation.value?.companyName ?: "",
                    onValueChange = { companyName = it },
                    fieldName = "companyName",
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),

                    )

                EditCustomField(
                    label = "First Name",
                    value = firstName ?: viewModel.currentLocation.value?.firstName ?: "",
                    onValueChange = { firstName = it },
                    fieldName = "firstName",
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),

                    )

                EditCustomField(
                    label = "Last Name",
                    value = lastName ?: viewModel.currentLocation.value?.lastName ?: "",
                    onValueChange = { lastName = it },
                    fieldName = "lastName",
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),

                    )

                EditCustomField(
                    label = "Street 1",
                    value = street1 ?: viewModel.currentLocation.value?.address1 ?: "",
                    onValueChange = { street1 = it },
                    fieldName = "street1",
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),

                    )

                EditCustomField(
                    label = "Street 2",
                    value = street2 ?: viewModel.currentLocation.value?.address2 ?: "",
                    onValueChange = { street2 = it },                    fieldName = "street2",
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),

                    )

                EditCustomField(
                    label = "City",
                    value = city ?: viewModel.currentLocation.value?.city ?: "",
                    onValueChange = { city = it },
                    fieldName = "city",
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),

                    )

                EditCustomField(
                    label = "State",
                    selectedValue = stateCode ?: viewModel.currentLocation.value?.state ?: "",
                    onValueChange = { stateCode = it },
                    fieldName = "state",
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                    options = options,

                )

                EditCustomField(
                    label = "ZIP Code",
                    value = zip ?: viewModel.currentLocation.value?.zip ?: "",
                    onValueChange = { zip = it },
                    fieldName = "zip",
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),

                    )

                EditCustomField(
                    label = "Notes",
                    value = notes ?: viewModel.currentLocation.value?.notes ?: "",
                    onValueChange = { notes = it },
                    fieldName = "notes",
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                )
            },
            footer = {
                StandardStickyFooter(
                    buttonCancelVisibility = true,
                    onCancel = { navController.navigate(RouteBuilder.locations()) },
                    buttonOkVisibility = true,
                    onSave = {
                        try {
                            // Set before calling saveLocation so the footer shows processing at
                            // once, before any result comes back.
                            saving.value = true
                            // An unedited field uses the loaded value; if that value, or
                            // currentLocation, is null, an empty text is sent.
                            saveLocation(
                                viewModel,
                                locationID = locationID,
                                type = locationType ?: viewModel.currentLocation.value?.type.orEmpty(),
                                companyName = companyName ?: viewModel.currentLocation.value?.companyName.orEmpty(),
                                firstName = firstName ?: viewModel.currentLocation.value?.firstName.orEmpty(),
                                lastName = lastName ?: viewModel.currentLocation.value?.lastName.orEmpty(),
                                address1 = street1 ?: viewModel.currentLocation.value?.address1.orEmpty(),
                                address2 = street2 ?: viewModel.currentLocation.value?.address2.orEmpty(),
                                city = city ?: viewModel.currentLocation.value?.city.orEmpty(),
                                state = stateCode ?: viewModel.currentLocation.value?.state.orEmpty(),
                                zip = zip ?: viewModel.currentLocation.value?.zip.orEmpty(),
                                notes = notes ?: viewModel.currentLocation.value?.notes.orEmpty(),
                                // Back to the list once the server has saved the location; a
                                // refusal keeps the form, with its message.
                                onSuccess = {
                                    navController.navigate(RouteBuilder.locations())
                                    toastViewModel.showToast(
                                        "Location updated successfully!",
                                        type = ToastType.Success
                                    )
                                },
                                onError = { errorMsg ->
                                    saving.value = false
                                    toastViewModel.showToast(errorMsg, type = ToastType.Error)                                },
                            )
                        } catch (e: Exception) {
                            // Only exceptions thrown during the call itself land here; errors
                            // passed to onError are handled inside that callback.
                            toastViewModel.showToast("Failed to update location!", type = ToastType.Error)
                        }

                    },
                    buttonSaveVisibility = true,
                    processing = saving.value,
                    modifier = Modifier,
                    isSticky = true
                )
            }
        )
        }
    }
    // ToastHost renders toastViewModel.toasts and calls dismissToast with the toast to remove.
    ToastHost(toasts = toastViewModel.toasts) { toastViewModel.dismissToast(it) }
}
/**
 * Builds the model from the form's final strings and passes it on. The callbacks reach
 * viewModel.saveLocation unchanged; onSuccess receives a String, which the edit form's lambda
 * ignores.
 */
internal fun saveLocation(
    viewModel: ClientLocationsViewModel,
    locationID: Int,
    type: String,
    companyName: String,
    firstName: String,
    lastName: String,
    address1: String,
    address2: String,
    city: String,
    state: String,
    zip: String,
    notes: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    // locationID is the ID this screen was opened with.
    val locationsModel = LocationsModel(
        locationID = locationID,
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
    )
    // The outcome arrives only through onSuccess or onError, because this function itself returns
    // nothing.
    viewModel.saveLocation(locationsModel, onSuccess, onError)
}
