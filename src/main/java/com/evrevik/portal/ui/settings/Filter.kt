/*
 * Loads, shows and saves the start and end years of the filter settings. EditFilterSettings starts
 * a settings fetch and shows a spinner while the view model's loading flag is true. Once loading
 * is false it shows EditFilterSettingsContent, which reads settingsUiState and binds two numeric
 * fields to updateStartYear and updateEndYear. A header dropdown moves between the settings
 * routes. On Save, both years are checked with validateYearField against a minimum of 2015, and
 * only when both pass are they sent through saveFilterSettings to the view model's saveFilter,
 * whose callbacks end the saving state and raise a toast.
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
import com.evrevik.portal.models.SettingsFilterModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.validateYearField
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import kotlinx.coroutines.flow.first

@Composable
fun EditFilterSettings(navController: NavController, viewModel: SettingsViewModel){
    val loading = viewModel.loading.collectAsState()
    // viewModel() resolves against the current ViewModelStoreOwner, so this ToastViewModel is the
    // same instance that EditFilterSettingsContent obtains under that owner, and the failure toast
    // below is drawn by the ToastHost there.
    val toastViewModel: ToastViewModel = viewModel()
    // The Unit key makes the fetch run once when this composable enters composition, not on each
    // recomposition. getSettings loads in the view model's scope and keeps a failure in
    // errorMessage, which is reported as an error toast.
    LaunchedEffect(Unit) {
        // Clearing first keeps an errorMessage left over from an earlier call from raising the
        // failure toast after a fetch that succeeds.
        viewModel.clearError()
        viewModel.getSettings()
        // Suspends until loading emits its first false value, and only then reads errorMessage to
        // decide whether the fetch failed.
        viewModel.loading.first { !it }
        if (viewModel.errorMessage.value != null) {
            toastViewModel.showToast("Failed to load filter settings", ToastType.Error)
        }
    }

    // Reading loading.value here recomposes this screen whenever the flag changes. The content is
    // removed from composition while loading is true, so its remembered state (selected header,
    // saving flag, field errors) starts fresh each time loading returns to false.
    if (loading.value) {
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    } else {
        EditFilterSettingsContent(navController, viewModel)
    }
}

@Composable
private fun EditFilterSettingsContent(controller: NavController, model: SettingsViewModel) {
    val toastViewModel: ToastViewModel = viewModel()

    val scrollState = rememberScrollState()
    // This value is read once per composition, and the Save lambda below captures it. Validation
    // and saving therefore use the years shown at the most recent recomposition.
    val settingsState = model.settingsUiState.value
    // The initial value must match one of the strings in headers exactly, so the dropdown marks
    // this screen as the current one.
    var selectedHeader by remember { mutableStateOf("Filter Settings") }
    var isSaving by remember { mutableStateOf(false) }
    var startYearError by remember { mutableStateOf<String?>(null) }
    var endYearError by remember { mutableStateOf<String?>(null) }

    // Keyed on settingsState, so this runs again each time a different state object arrives. It
    // writes the current years back through the update functions with null turned into "". For
    // example, startYear null calls updateStartYear("").
    LaunchedEffect(settingsState) {
        model.updateStartYear(settingsState.startYear ?: "")
        model.updateEndYear(settingsState.endYear ?: "")
    }

    // These strings serve both as the dropdown labels and as the keys of the when below. Renaming
    // one means changing the matching branch too, or selecting it will navigate nowhere.
    val headers = listOf(
        "Email Settings",
        "Filter Settings",
        "Address Settings",
        "Tax Settings",
        "Merchant Settings",
        "Version Settings"
    )

    Column(modifier = Modifier.fillMaxSize()) {
        // The { it } lambda uses each option string as its own display text.
        HeaderDropdown(
            selectedHeader,
            headers,
            { it },
            onOptionSelected = { header ->
                selectedHeader = header

                when (header) {
                    "Version Settings" -> {
                        controller.navigate(RouteBuilder.settingsSite())
                    }
                    "Filter Settings" -> {
                        // Choosing the header of the current screen still navigates to the filter
                        // route again.
                        controller.navigate(RouteBuilder.settingsFilter())
                    }
                    "Merchant Settings" -> {
                        controller.navigate(RouteBuilder.settingsMerchant())
                    }
                    "Tax Settings" -> {
                        controller.navigate(RouteBuilder.settingsTax())
                    }
                    "Address Settings" -> {
                        controller.navigate(RouteBuilder.settingsAddress())
                    }
                    "Email Settings" -> {
                        controller.navigate(RouteBuilder.settingsEmail())
                    }
                }
            },
            modifier = Modifier.fillMaxWidth()
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
        ) {

            StandardCard(
                title = {},
                content = {
                    Column {
                        // A null startYear is shown as an empty field, and each keystroke goes
                        // straight to the view model rather than to local state.
                        FloatingLabeledTextField(
                            value = settingsState.startYear ?: "",
                            onValueChange = { model.updateStartYear(it) },
                            label = "Start Year",
                            contentDescription = "Start Year",
                            isError = startYearError != null,
                            errorText = startYearError,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        FloatingLabeledTextField(
                            value = settingsState.endYear ?: "",
                            onValueChange = { model.updateEndYear(it) },
                            label = "End Year",
                            contentDescription = "End Year",
                            isError = endYearError != null,
                            errorText = endYearError,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                        )
                    }
                },
                footer = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End
                    ) {
                        // Each press validates both fields again and replaces both error states
                        // with the errorMessage of their results. A message from an earlier press
                        // therefore lasts only until the next press, unless the new result sets it
                        // again. Saving starts only when both results report isValid. For example,
                        // with a start year of 2014 and a minimum of 2015, the start result is not
                        // valid and nothing is sent.
                        PrimarySubmitButton(
                            onClick = {
                                val validationResults = listOf(
                                    "startYear" to validateYearField(
                                        value = settingsState.startYear ?: "",
                                        invalidMessage = "Enter a valid start year",
                                        requiredMessage = "Start year is required",
                                        fieldLabel = "Start year",
                                        minYear = 2015
                                    ),
                                    "endYear" to validateYearField(
                                        value = settingsState.endYear ?: "",
                                        invalidMessage = "Enter a valid end year",
                                        requiredMessage = "End year is required",
                                        fieldLabel = "End year",
                                        minYear = 2015
                                    )
                                )

                                startYearError = validationResults.firstOrNull { it.first == "startYear" }?.second?.errorMessage
                                endYearError = validationResults.firstOrNull { it.first == "endYear" }?.second?.errorMessage

                                if (validationResults.all { it.second.isValid }) {
                                    // Switches the button to "Saving...". Only the onSuccess or
                                    // onError callback resets it, so if saveFilter calls neither,
                                    // the button stays in its submitting state.
                                    isSaving = true
                                    // Sends the captured years with null turned into "", the same
                                    // values that were just validated.
                                    saveFilterSettings(
                                        viewModel = model,
                                        startYear = settingsState.startYear ?: "",
                                        endYear = settingsState.endYear ?: "",
                                        onSuccess = {
                                            isSaving = false
                                            toastViewModel.showToast(it, ToastType.Success)
                                        },
                                        onError = {
                                            isSaving = false
                                            toastViewModel.showToast(it, ToastType.Error)
                                        }
                                    )
                                }
                            },
                            isSubmitting = isSaving,
                            text = "Save",
                            submittingText = "Saving..."
                        )
                    }
                }
            )
        }
    }

    // Sits beside the Column as a sibling, so toasts from the shared ToastViewModel appear over
    // this screen, including the load failure toast raised in EditFilterSettings.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

/**
 * Wraps the two year strings in a SettingsFilterModel and passes the caller's callbacks through
 * unchanged. It returns at once, and the caller learns the outcome only through onSuccess or
 * onError, each of which receives the message to show.
 */
private fun saveFilterSettings(
    viewModel: SettingsViewModel,
    startYear: String,
    endYear: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    // The filter is always sent with settingsID 1, so every save targets the same record.
    viewModel.saveFilter(
        filter = SettingsFilterModel(
            settingsID = 1,
            startYear = startYear,
            endYear = endYear
        ),
        onSuccess = onSuccess,
        onError = onError
    )
}
