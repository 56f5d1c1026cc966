/*
 * Shows and edits one tax percentage setting. EditTaxSettings starts a settings load on
 * SettingsViewModel, shows a spinner while the view model's loading flag is true, then renders
 * EditTaxSettingsContent. The content copies the loaded percentage into local text state and
 * checks it when Save is pressed. saveTaxSettings wraps the number in a SettingsTaxModel and
 * passes it to viewModel.saveTax with callbacks. A success reloads the settings and shows a
 * success toast, and a failure shows an error toast.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.SettingsTaxModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.ValidationResult
import com.evrevik.portal.utils.validateDoubleText
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import kotlinx.coroutines.flow.first

@Composable
fun EditTaxSettings(
    navController: NavController,
    viewModel: SettingsViewModel
)
{
    // While this is true, EditTaxSettingsContent leaves composition, so any text or error the user
    // entered there is dropped and set up again when loading ends.
    val isLoading by viewModel.loading.collectAsState();
    val toastViewModel: ToastViewModel = viewModel()

    // Keyed on Unit, so it fetches once each time this screen enters composition. getSettings
    // loads in the view model's scope and keeps a failure in errorMessage, which is reported as an
    // error toast.
    LaunchedEffect(Unit)
    {
        // Clearing first means an error left over from an earlier call is not reported as a
        // failure of this load.
        viewModel.clearError()
        viewModel.getSettings();
        // Suspends until loading reads false, so errorMessage is checked only after the load has
        // ended.
        viewModel.loading.first { !it }
        if (viewModel.errorMessage.value != null)
        {
            toastViewModel.showToast("Failed to load settings!", ToastType.Error)
        }
    }

    if (isLoading)
    {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center)
        {
            CircularProgressIndicator()
        }
    }
    else
    {
        EditTaxSettingsContent(navController, viewModel)
    }
}

@Composable
private fun EditTaxSettingsContent(
    navController: NavController,
    viewModel: SettingsViewModel
)
{
    val toastViewModel: ToastViewModel = viewModel()

    val scrollState = rememberScrollState()
    val uiState = viewModel.settingsUiState.value
    val title = remember { mutableStateOf("Tax Settings") };
    val isSaving = remember { mutableStateOf(false) };

    // Kept as text rather than a Double so that partial input such as "7." can stay in the field
    // while typing. It starts empty and is filled by the effect below.
    val taxPercentage = remember { mutableStateOf("") };
    val taxPercentageError = remember { mutableStateOf<String?>(null) };

    // Keyed on the loaded value, so the field is overwritten whenever settingsUiState brings a
    // different percentage, including after the reload that follows a save.
    LaunchedEffect(uiState.taxPercentage)
    {
        taxPercentage.value = uiState.taxPercentage?.let {
            // Whole numbers drop the decimal part, so 8.0 shows as "8" and 8.25 stays "8.25". A
            // null percentage shows an empty field.
            if (it % 1.0 == 0.0)
                it.toInt().toString()
            else
                it.toString()
        } ?: ""
    }

    // These labels must match the strings in the when block of onOptionSelected exactly. A label
    // with no matching branch only changes the title.
    val headerOptions = listOf(
        "Email Settings",
        "Filter Settings",
        "Address Settings",
        "Tax Settings",
        "Merchant Settings",
        "Version Settings"
    )

    // Runs validation and then the save. Nothing is sent unless every entry in numberValidations
    // is valid.
    fun save()
    {
        val numberValidations = listOf<Pair<String, ValidationResult>>(
            "taxPercentage" to validateDoubleText(
                doubleText = taxPercentage.value,
                errorMessage = "Enter a valid tax percentage",
                emptyErrorMessage = "Tax percentage is required",
                negativeErrorMessage = "Tax percentage cannot be negative"
            )
        );

        // Copies the result's errorMessage into the field's error state. The field is marked as an
        // error whenever this is non-null.
        taxPercentageError.value = numberValidations.find { it.first == "taxPercentage" }?.second?.errorMessage;
        val anyNumberInvalid = numberValidations.any { !it.second.isValid };

        if ( anyNumberInvalid)
        {
            return;
        }

        // Switches the button to its loading label. Both the success and the error callbacks set
        // it back to false, so the button does not stay in the saving state after either outcome.
        isSaving.value = true;
        // On success, getSettings reloads from the view model, so the effect keyed on
        // uiState.taxPercentage reformats the field with the saved value.
        saveTaxSettings(
            viewModel = viewModel,
            taxPercentage = taxPercentage.value.toDouble(),
            onSuccess =
                {
                    message ->
                    isSaving.value = false;

                    viewModel.getSettings();
                    toastViewModel.showToast(message, ToastType.Success);
                },
            onError =
                {
                    message ->
                    isSaving.value = false;

                    toastViewModel.showToast(message, ToastType.Error);
                }
        )
    }

    Column(modifier = Modifier.fillMaxSize())
    {
        // The title changes before navigation runs. Picking "Tax Settings" navigates to this same
        // screen's route again.
        HeaderDropdown(
            title = title.value,
            modifier = Modifier.fillMaxWidth(),
            options = headerOptions,
            getOptionLabel = { it },
            onOptionSelected =
                {
                    selected ->

                    title.value = selected

                    when (selected)
                    {
                        "Version Settings" -> navController.navigate(RouteBuilder.settingsSite());
                        "Filter Settings" -> navController.navigate(RouteBuilder.settingsFilter());
                        "Merchant Settings" -> navController.navigate(RouteBuilder.settingsMerchant());
                        "Tax Settings" -> navController.navigate(RouteBuilder.settingsTax());
                        "Address Settings" -> navController.navigate(RouteBuilder.settingsAddress());
                        "Email Settings" -> navController.navigate(RouteBuilder.settingsEmail());
                    }
                }
        );



        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
            ,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        )
        {
            StandardCard(
                topContent = { },
                middleContent =
                    {
                        Column()
                        {
                            // Typing does not clear taxPercentageError, so an error message stays
                            // visible until the next save attempt recomputes it.
                            FloatingLabeledTextField(
                                label = "Tax Percentage",
                                value = taxPercentage.value,
                                onValueChange =  { taxPercentage.value = it; },
                                placeHolder = "Tax Percentage",
                                error = taxPercentageError.value != null,
                                errorMessage = taxPercentageError.value,
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Decimal
                                )
                            )
                        }
                    },
                bottomContent =
                    {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top
                        )
                        {
                            PrimarySubmitButton(
                                onClick =
                                {
                                    save()
                                },
                                isSaving = isSaving.value,
                                label = "Save",
                                loadingLabel = "Saving...",
                            )
                        }
                    }
            )
        }
    }

    //toasts
    ToastHost( toasts = toastViewModel.toasts, onDismiss = { toastViewModel.dismissToast(it) })
}

/**
 * Builds the model from the already-parsed percentage. The callbacks are not wrapped; they are
 * passed to the view model as they are, so their strings become the toast text.
 */
private fun saveTaxSettings
(
    viewModel: SettingsViewModel,
    taxPercentage: Double,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
)
{
    // The settingsID is always 1, so every save targets the same tax record.
    val tax = SettingsTaxModel(
        settingsID = 1,
        taxPercentage = taxPercentage
    )

    // The outcome arrives only through onSuccess or onError. This function returns nothing itself.
    viewModel.saveTax(
        tax = tax,
        onSuccess = onSuccess,
        onError = onError
    );
}
