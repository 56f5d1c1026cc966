/*
 * Shows a settings form for one merchant percentage, with a header dropdown that moves between the
 * settings routes. EditMerchantSettings starts a settings load once and shows a spinner while the
 * view model's loading flow is true. It then hands off to the form, which fills its text field
 * from settingsUiState and checks the text on Save. Valid text is parsed and passed to
 * saveMerchantSettings, which wraps it in a SettingsMerchantModel for the view model. Both
 * outcomes come back through callbacks that clear the saving flag and post a toast, and a success
 * also reloads the settings.
 */
package com.evrevik.portal.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.SettingsMerchantModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.validateDoubleText
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import kotlinx.coroutines.flow.first

/**
 * The screen and its content both call viewModel() for ToastViewModel with the default owner and
 * no key, so they get the same instance, and a load-failure toast posted here is drawn by the
 * ToastHost inside the content.
 */
@Composable
fun EditMerchantSettings(
    navController: NavController,
    viewModel: SettingsViewModel
) {
    val loading by viewModel.loading.collectAsState()
    val toastViewModel: ToastViewModel = viewModel()

    LaunchedEffect(Unit) {
        // getSettings loads in the view model's scope and keeps a failure in errorMessage, which
        // is reported as an error toast; the form then shows whatever settingsUiState already holds.
        viewModel.clearError()
        viewModel.getSettings()
        // Suspends until the loading flow emits false, so the error check below reads errorMessage
        // only once loading reads as finished.
        viewModel.loading.first { !it }
        if (viewModel.errorMessage.value != null) {
            toastViewModel.showToast("Failed to load settings!", ToastType.Error)
        }
    }

    // While loading is true, the form leaves composition and its remembered state (typed text,
    // error message, isSaving) is discarded. That state is created again from settingsUiState when
    // loading turns false, for example after a reload.
    if (loading) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    } else {
        EditMerchantSettingsContent(navController = navController, viewModel = viewModel)
    }
}

@Composable
private fun EditMerchantSettingsContent(
    navController: NavController,
    viewModel: SettingsViewModel
) {
    val toastViewModel: ToastViewModel = viewModel()
    val scrollState = rememberScrollState()
    // This is read on each composition. The effect below is keyed on its merchantPercentage, so
    // typed text is overwritten only when that loaded value changes, not on every recomposition.
    val currentSettings = viewModel.settingsUiState.value

    var headerText by remember { mutableStateOf("Merchant Settings") }
    var isSaving by remember { mutableStateOf(false) }

    var merchantPercentage by remember { mutableStateOf("") }
    var errMerchantPercentage by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(currentSettings.merchantPercentage) {
        // Whole numbers are shown without a decimal part
        merchantPercentage = currentSettings.merchantPercentage?.let {
            // For example, 12.0 gives "12", 12.5 gives "12.5", and a null percentage leaves the
            // field empty.
            if (it % 1.0 == 0.0) it.toInt().toString() else it.toString()
        } ?: ""
    }

    // These labels must match the strings in the when below exactly. A label with no branch would
    // change headerText without navigating anywhere.
    val navOptions = listOf(
        "Email Settings", "Filter Settings", "Address Settings",
        "Tax Settings", "Merchant Settings", "Version Settings"
    )

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HeaderDropdown(
            selectedValue = headerText,
            options = navOptions,
            optionLabel = { it },
            onOptionSelected = { selected ->
                headerText = selected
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

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            StandardCard(
                contentHeader = { },
                headerContent = {
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        FloatingLabeledTextField(
                            value = merchantPercentage,
                            onValueChange = { merchantPercentage = it },
                            label = "Merchant Percentage",
                            placeholder = "Merchant Percentage",
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            isError = errMerchantPercentage != null,
                            errorMessage = errMerchantPercentage
                        )
                    }
                },
                footer = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        PrimarySubmitButton(
                            text = "Save",
                            onClick = {
                                val checks = listOf(
                                    "merchantPercentage" to validateDoubleText(
                                        merchantPercentage,
                                        "Enter a valid merchant percentage",
                                        "Merchant percentage is required",
                                        "Merchant percentage cannot be negative"
                                    )
                                )
                                errMerchantPercentage = checks.firstOrNull { it.first == "merchantPercentage" }?.second?.errorMessage
                                val allValid = checks.all { it.second.isValid }

                                if (allValid) {
                                    // Set before the call so the button shows "Saving..." until
                                    // one of the callbacks resets it.
                                    isSaving = true
                                    saveMerchantSettings(
                                        viewModel = viewModel,
                                        merchantPercentageValue = merchantPercentage.toDouble(),
                                        onSuccess = { msg ->
                                            isSaving = false
                                            viewModel.getSettings()
                                            toastViewModel.showToast(msg, ToastType.Success)
                                        }, onError = { err ->
                                            isSaving = false
                                            toastViewModel.showToast(err, ToastType.Error)
                                        }
                                    )
                                }
                            },
                            isSaving = isSaving,
                            savingText = "Saving..."
                        )
                    }
                }
            )
        }
    }

    // Toasts are dismissed by their index in toastViewModel.toasts.
    ToastHost(toasts = toastViewModel.toasts, onDismiss = { index -> toastViewModel.dismissToast(index) })
}

/**
 * Only turns the parsed value into the model. Success and failure reach the form solely through
 * the two callbacks handed to saveMerchant.
 */
private fun saveMerchantSettings(
    viewModel: SettingsViewModel,
    merchantPercentageValue: Double,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    // The model is always built with settingsID 1, so every save from this screen targets that
    // record.
    viewModel.saveMerchant(
        SettingsMerchantModel(settingsID = 1, merchantPercentage = merchantPercentageValue),
        onSuccess,
        onError
    )
}
