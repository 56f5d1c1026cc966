/*
 * Shows a screen for editing the site version and the Android version. The entry composable clears
 * earlier errors, starts loading the settings and shows a spinner until loading ends, then draws
 * the editor. The editor reads both fields from the passed view model's settingsUiState and writes
 * edits back through its update methods. On Save it checks that both fields are non-empty, then
 * hands them to saveVersionSettings, which calls the view model's saveVersion and reports the
 * result as a toast. A header dropdown navigates to the other settings screens, and a second
 * SettingsViewModel built from a factory supplies the list of states.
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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.SettingsSiteVersionModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.SettingService
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import kotlinx.coroutines.flow.first
import com.evrevik.portal.viewmodels.factories.SettingsViewModelFactory

/* =========================
 *  ROUTE ENTRYPOINT
 * ========================= */
@Composable
fun EditVersionSettings(
    navController: NavController,
    viewModel: SettingsViewModel,
) {
    // Collected as Compose state, so each change of loading recomposes and swaps between the
    // spinner and the editor.
    val loading by viewModel.loading.collectAsState()
    // With the default key this resolves to the same ToastViewModel as the one in
    // EditVersionSettingsContent for the same owner, so a toast queued here is drawn by that
    // screen's ToastHost.
    val toastViewModel: ToastViewModel = viewModel()
    // getSettings loads in the view model's scope and keeps a failure in errorMessage, which is
    // reported as an error toast.
    LaunchedEffect(Unit) {
        // Clearing first keeps an error left over from an earlier load from being reported as a
        // failure of this one.
        viewModel.clearError()
        viewModel.getSettings()
        // Suspends until loading reads false, so errorMessage is checked only after the load has
        // ended.
        viewModel.loading.first { !it }
        if (viewModel.errorMessage.value != null) {
            toastViewModel.showToast("Failed to load settings!", ToastType.Error)
        }
    }

    if (loading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    } else {
        EditVersionSettingsContent(controller = navController, model = viewModel)
    }
}

/* =========================
 *  ROOT SCREEN
 * ========================= */
@Composable
private fun EditVersionSettingsContent(
    controller: NavController,
    model: SettingsViewModel,
) {
    // --- ViewModels and configuration ---
    val toastModel = viewModel<ToastViewModel>()
    // The service and factory are rebuilt on every recomposition, but viewModel returns the
    // instance already stored for this owner, so the factory only matters the first time.
    val service = RetrofitClient.createService(SettingService::class.java)
    val factory = SettingsViewModelFactory(service)
    // The state list is read from this instance, while the version fields and the save go through
    // model.
    val settingsViewModel = viewModel<SettingsViewModel>(factory = factory)
    val states by settingsViewModel.states.collectAsState()
    // Starts with only the "Choose..." placeholder entry until states arrive.
    var stateOptions by remember { mutableStateOf(listOf("" to "Choose...")) }
    val scrollState = rememberScrollState()
    // The text fields, validation and save all read this one snapshot of the model's UI state.
    val settingsUiState = model.settingsUiState.value
    // The start value matches this screen's own entry in the dropdown list.
    var selectedOption by remember { mutableStateOf("Version Settings") }

    // --- Local UI state ---
    var saving by remember { mutableStateOf(false) }
    // null means no error to show; both values are set only when Save is pressed.
    var siteVersionError by remember { mutableStateOf<String?>(null) }
    var androidVersionError by remember { mutableStateOf<String?>(null) }

    // --- Data loading: states ---
    LaunchedEffect(Unit) {
        try {
            // If loadStates throws, the effect shows an error toast instead of failing.
            settingsViewModel.loadStates()
        } catch (_: Exception) {
            toastModel.showToast("Failed to load states!", ToastType.Error)
        }
    }

    // --- Derived state options ---
    LaunchedEffect(states) {
        // Rebuilt on each change of states; a state with stateCode 5 becomes the pair "5" to its
        // stateName, placed after the placeholder.
        stateOptions =
            listOf("" to "Choose...") +
                states.map { it.stateCode.toString() to it.stateName }
    }

    // --- Sync version fields in the model when the UI state changes ---
    LaunchedEffect(settingsUiState) {
        // Runs again whenever a different settingsUiState arrives and pushes both versions back
        // into the model, with a null version becoming an empty string.
        model.updateSiteVersion(settingsUiState.siteVersion.orEmpty())
        model.updateAndroidVersion(settingsUiState.androidVersion.orEmpty())
    }

    // === UI ===
    val list =
        listOf(
            "Email Settings",
            "Filter Settings",
            "Address Settings",
            "Tax Settings",
            "Merchant Settings",
            "Version Settings",
        )
    Column(modifier = Modifier.fillMaxSize()) {
        // Each option navigates to its route, and "Version Settings" leads to the settingsSite
        // route; a string outside the when matches no branch and does not navigate.
        HeaderDropdown(
            options = list,
            selectedOption = selectedOption,
            optionToText = { it },
            onSelectionChange = { selected ->
                selectedOption = selected
                // Redirect based on selected option
                when (selected) {
                    "Email Settings" -> controller.navigate(RouteBuilder.settingsEmail())
                    "Filter Settings" -> controller.navigate(RouteBuilder.settingsFilter())
                    "Address Settings" -> controller.navigate(RouteBuilder.settingsAddress())
                    "Tax Settings" -> controller.navigate(RouteBuilder.settingsTax())
                    "Merchant Settings" -> controller.navigate(RouteBuilder.settingsMerchant())
                    "Version Settings" -> controller.navigate(RouteBuilder.settingsSite())
                }
            },
            modifier = Modifier.fillMaxWidth(),
        )

        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(scrollState),
        ) {
            StandardCard(
                header = { Text("Version Settings") },
                footer = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                    ) {
                        // Pressing Save with siteVersion "2.1" and androidVersion empty leaves
                        // siteVersionError null, sets androidVersionError to "Android version is
                        // required", and returns before saving. Only when both are valid is saving
                        // set to true, and each callback sets it back to false.
                        PrimarySubmitButton(
                            isSubmitting = saving,
                            normalText = "Save",
                            submittingText = "Saving...",
                            onClick = {
                                // --- Validate all fields and display errors ---
                                val versionValidation =
                                    listOf(
                                        "version" to
                                            validateRequiredField(
                                                field = settingsUiState.siteVersion.orEmpty(),
                                                errorMessage = "Site version is required",
                                            ),
                                        "android" to
                                            validateRequiredField(
                                                field = settingsUiState.androidVersion.orEmpty(),
                                                errorMessage = "Android version is required",
                                            ),
                                    )
                                siteVersionError = versionValidation.find { it.first == "version" }?.second?.errorMessage
                                androidVersionError = versionValidation.find { it.first == "android" }?.second?.errorMessage
                                if (!versionValidation.all { it.second.isValid }) return@PrimarySubmitButton

                                saving = true

                                // --- Save operation with success/error toasts ---
                                saveVersionSettings(
                                    viewModel = model,
                                    siteVersion = settingsUiState.siteVersion.orEmpty(),
                                    androidVersion = settingsUiState.androidVersion.orEmpty(),
                                    onSuccess = { msg ->
                                        saving = false
                                        toastModel.showToast(msg, ToastType.Success)
                                    },
                                    onError = { err ->
                                        saving = false
                                        toastModel.showToast(err, ToastType.Error)
                                    },
                                )
                            },
                        )
                    }
                },
                content = {
                    Column {
                        // The shown text comes from settingsUiState, so a typed character appears
                        // only after updateSiteVersion has changed the model's state.
                        FloatingLabeledTextField(
                            value = settingsUiState.siteVersion.orEmpty(),
                            onValueChange = { model.updateSiteVersion(it) },
                            label = "Site Version",
                            placeholder = "Site Version",
                            isError = siteVersionError != null,
                            supportingText = siteVersionError
                        )
                        Spacer(Modifier.height(16.dp))
                        // Works like the site field above, through updateAndroidVersion and
                        // androidVersionError.
                        FloatingLabeledTextField(
                            value = settingsUiState.androidVersion.orEmpty(),
                            onValueChange = { model.updateAndroidVersion(it) },
                            label = "Android Version",
                            placeholder = "Android Version",
                            isError = androidVersionError != null,
                            supportingText = androidVersionError
                        )
                    }
                },
            )
        }
    }
    // === TOASTS ===
    val toasts = toastModel.toasts
    // Placed after the Column so the toasts are drawn over the form, and each toast is dismissed
    // by its id.
    ToastHost(
        toasts = toasts,
        dismiss = { id -> toastModel.dismissToast(id) },
    )
}

/**
 * Wraps the two already validated strings into a SettingsSiteVersionModel and passes the callbacks
 * on unchanged.
 */
private fun saveVersionSettings(
    viewModel: SettingsViewModel,
    siteVersion: String,
    androidVersion: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit,
) {
    // Every save sends settingsID 1, so all saves target the same record.
    val settings =
        SettingsSiteVersionModel(
            settingsID = 1,
            siteVersion = siteVersion,
            androidVersion = androidVersion,
        )

    // The outcome reaches the screen only through onSuccess or onError, each with the message
    // string shown in the toast.
    viewModel.saveVersion(settings = settings, onSuccess = onSuccess, onError = onError)
}
