/*
 * Shows an email-server settings form in Jetpack Compose, backed by SettingsViewModel. The entry
 * composable fetches the settings once and shows a spinner while the model's loading flag is true,
 * then composes the form. Every field reads from the model's emailSettingsUiState snapshot, and
 * each edit goes straight back through a matching update function on the model, so the model holds
 * the field values. Local remembered state holds only the per-field validation messages, the
 * selected dropdown option and a saving flag. Save validates all six required fields, and only
 * when all pass does it build an EmailModel and hand it to saveEmail, whose callbacks clear the
 * saving flag and post a toast.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Switch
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
import com.evrevik.portal.models.EmailModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.uistates.EmailSettingsUiState
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.utils.validateRequiredWholeNumber
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * Entry point for the screen: starts the fetch and switches between a centred spinner and the form
 * based on the model's loading flow.
 */
@Composable
fun EditEmailSettings(navController: NavController, viewModel: SettingsViewModel) {
    // Collected as Compose state, so each emission from viewModel.loading recomposes this function
    // and picks the spinner or the form.
    val isLoading by viewModel.loading.collectAsState()

    // Keyed on Unit, so the fetch runs once each time this composable enters composition, not on
    // recomposition. Any exception from getEmailSettings is caught and dropped, so a failed fetch
    // shows no message here.
    LaunchedEffect(Unit) {
        try {
            viewModel.getEmailSettings()
        } catch (_: Exception) {
        }
    }

    // While loading, the form is not composed. Its remembered state (errors, isSaving, selected
    // option) is discarded and starts fresh when the form returns.
    if (isLoading) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    } else {
        EditEmailSettingsContent(navController, viewModel)
    }
}

/**
 * Builds the form: header dropdown, scrollable card with fields, Save footer, and the toast host.
 */
@Composable
private fun EditEmailSettingsContent(
    controller: NavController,
    model: SettingsViewModel
) {
    // viewModel() returns the ToastViewModel held by the nearest ViewModelStoreOwner, so queued
    // toasts outlive recomposition of this content.
    val toastViewModel: ToastViewModel = viewModel()
    val scrollState = rememberScrollState()
    // Every field, the Save validation and the values passed to saveEmailSettings read this one
    // snapshot. What is validated and saved is exactly what the last composition displayed.
    val emailSettingsState: EmailSettingsUiState = model.emailSettingsUiState.value
    // List order is the dropdown's display order. Each string must exactly match a branch in
    // onOptionSelected below, or choosing it navigates nowhere.
    val settingsOptions = listOf("Email Settings", "Filter Settings", "Address Settings", "Tax Settings", "Merchant Settings", "Version Settings")
    // Starts on this screen's own option, so choosing "Email Settings" again navigates to the
    // email route once more.
    var selectedOption by remember { mutableStateOf("Email Settings") }
    // Drives the Save button's loading look. It is set true just before saving and reset only
    // inside the onSuccess and onError callbacks.
    var isSaving by remember { mutableStateOf(false) }

    // Validation errors
    var emailFromAddressError by remember { mutableStateOf<String?>(null) }
    var emailFromNameError by remember { mutableStateOf<String?>(null) }
    var emailHostError by remember { mutableStateOf<String?>(null) }
    var emailUsernameError by remember { mutableStateOf<String?>(null) }
    var emailPasswordError by remember { mutableStateOf<String?>(null) }
    // Null means no error is shown. These are written only when Save is pressed, so an error stays
    // visible while the user edits the field until the next Save.
    var emailPortNumberError by remember { mutableStateOf<String?>(null) }

    // Restarts whenever emailSettingsState differs from the previous key. It then writes each of
    // the eight snapshot values back through the model's update functions, in the order listed.
    LaunchedEffect(emailSettingsState) {
        with(model) {
            updateEmailHTML(emailSettingsState.emailHTML)
            updateEmailFromAddress(emailSettingsState.emailFromAddress)
            updateEmailFromName(emailSettingsState.emailFromName)
            updateEmailHost(emailSettingsState.emailHost)
            updateEmailUsername(emailSettingsState.emailUsername)
            updateEmailPassword(emailSettingsState.emailPassword)
            updateEmailPortNumber(emailSettingsState.emailPortNumber)
            updateEmailSsl(emailSettingsState.emailEnableSsl)
        }
    }

    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // The label lambda shows each option string as is. Selecting an option records it and then
        // navigates via RouteBuilder; a string with no matching branch only changes the selection.
        HeaderDropdown(
            selectedOption = selectedOption,
            options = settingsOptions,
            label = { it },
            onOptionSelected = { option ->
                selectedOption = option
                when (option) {
                    "Email Settings" -> controller.navigate(RouteBuilder.settingsEmail())
                    "Version Settings" -> controller.navigate(RouteBuilder.settingsSite())
                    "Filter Settings" -> controller.navigate(RouteBuilder.settingsFilter())
                    "Merchant Settings" -> controller.navigate(RouteBuilder.settingsMerchant())
                    "Tax Settings" -> controller.navigate(RouteBuilder.settingsTax())
                    "Address Settings" -> controller.navigate(RouteBuilder.settingsAddress())
                }
            },
            modifier = Modifier.fillMaxWidth()
        )

        // Only this inner column scrolls, so the header dropdown stays fixed above the card.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
        ) {
            // The card takes three slots: title, content (all inputs) and footer (the Save
            // button).
            StandardCard(
                title = {
                    Text("Email Settings")
                },
                content = {
                    Column {
                        // HTML Toggle
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text("Send Email as HTML?")
                            // Controlled switch: it shows the new position only after
                            // updateEmailHTML changes the state and the screen recomposes.
                            Switch(
                                checked = emailSettingsState.emailHTML,
                                onCheckedChange = { model.updateEmailHTML(it) }
                            )
                        }

                        // 16dp spacers separate consecutive inputs throughout the card.
                        Spacer(modifier = Modifier.height(16.dp))

                        // From Email Address
                        FloatingLabeledTextField(
                            value = emailSettingsState.emailFromAddress,
                            onValueChange = { model.updateEmailFromAddress(it) },
                            label = "From Email Address",
                            placeholder = "Email address to send email from",
                            isError = emailFromAddressError != null,
                            errorMessage = emailFromAddressError
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // From Name
                        FloatingLabeledTextField(
                            value = emailSettingsState.emailFromName,
                            onValueChange = { model.updateEmailFromName(it) },
                            label = "From Name",
                            placeholder = "Name that displays on outgoing emails",
                            isError = emailFromNameError != null,
                            errorMessage = emailFromNameError
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // Server
                        FloatingLabeledTextField(
                            value = emailSettingsState.emailHost,
                            onValueChange = { model.updateEmailHost(it) },
                            label = "Server",
                            placeholder = "Server address",
                            isError = emailHostError != null,
                            errorMessage = emailHostError
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // Username
                        FloatingLabeledTextField(
                            value = emailSettingsState.emailUsername,
                            onValueChange = { model.updateEmailUsername(it) },
                            label = "Username",
                            placeholder = "Server username",
                            isError = emailUsernameError != null,
                            errorMessage = emailUsernameError
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // Password
                        FloatingLabeledTextField(
                            value = emailSettingsState.emailPassword,
                            onValueChange = { model.updateEmailPassword(it) },
                            label = "Password",
                            placeholder = "Server password",
                            isError = emailPasswordError != null,
                            errorMessage = emailPasswordError,
                            isPasswordField = true
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // Port Number
                        FloatingLabeledTextField(
                            value = emailSettingsState.emailPortNumber.toString(),
                            onValueChange = {
                                model.updateEmailPortNumber(it.toIntOrNull() ?: 0)
                            },
                            label = "Port Number",
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            placeholder = "Port number",
                            isError = emailPortNumberError != null,
                            errorMessage = emailPortNumberError
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // SSL Toggle
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text("Enable SSL?")
                            // Like the HTML switch, it is controlled: it shows the new position
                            // only after updateEmailSsl changes the state and the screen
                            // recomposes.
                            Switch(
                                checked = emailSettingsState.emailEnableSsl,
                                onCheckedChange = { model.updateEmailSsl(it) }
                            )
                        }
                    }
                },
                footer = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Pairs each field key with its validation result, whose isValid and
                        // errorMessage drive the flow. All six error states are overwritten before
                        // the all-valid check, so a field fixed since the last press has its error
                        // cleared even if another field still fails. The port goes through
                        // validateRequiredWholeNumber after unparseable input has already become
                        // 0.
                        PrimarySubmitButton(
                            onClick = {
                                // Validate all fields
                                val validations = listOf(
                                    "emailFromAddress" to validateRequiredField(emailSettingsState.emailFromAddress, "Address is required"),
                                    "emailFromName" to validateRequiredField(emailSettingsState.emailFromName, "From name is required"),
                                    "emailHost" to validateRequiredField(emailSettingsState.emailHost, "Email host is required"),
                                    "emailUsername" to validateRequiredField(emailSettingsState.emailUsername, "Username is required"),
                                    "emailPassword" to validateRequiredField(emailSettingsState.emailPassword, "Password is required"),
                                    "emailPortNumber" to validateRequiredWholeNumber(emailSettingsState.emailPortNumber, "Port number is required")
                                )

                                // Update error states
                                emailFromAddressError = validations.find { it.first == "emailFromAddress" }?.second?.errorMessage
                                emailFromNameError = validations.find { it.first == "emailFromName" }?.second?.errorMessage
                                emailHostError = validations.find { it.first == "emailHost" }?.second?.errorMessage
                                emailUsernameError = validations.find { it.first == "emailUsername" }?.second?.errorMessage
                                emailPasswordError = validations.find { it.first == "emailPassword" }?.second?.errorMessage
                                emailPortNumberError = validations.find { it.first == "emailPortNumber" }?.second?.errorMessage

                                // If all valid, save
                                if (validations.all { it.second.isValid }) {
                                    // Puts the button into its "Saving..." state through isLoading
                                    // until one of the callbacks below runs.
                                    isSaving = true
                                    // with lets the arguments name the snapshot's fields directly.
                                    // These are the same values just validated.
                                    with(emailSettingsState) {
                                        // Both callbacks reset isSaving and show the returned
                                        // message as a toast, typed Success or Error.
                                        saveEmailSettings(
                                            model,
                                            emailHTML,
                                            emailFromAddress,
                                            emailFromName,
                                            emailHost,
                                            emailUsername,
                                            emailPassword,
                                            emailPortNumber,
                                            emailEnableSsl,
                                            onSuccess = { message ->
                                                isSaving = false
                                                toastViewModel.showToast(message, ToastType.Success)
                                            },
                                            onError = { error ->
                                                isSaving = false
                                                toastViewModel.showToast(error, ToastType.Error)
                                            }
                                        )
                                    }
                                }
                            },
                            isLoading = isSaving,
                            text = "Save",
                            loadingText = "Saving..."
                        )
                    }
                }
            )
        }
    }
    // Emitted after the outer Column as a sibling in the caller's layout. Dismissal is delegated
    // to toastViewModel by toast.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )

}

/**
 * Packs the form values into an EmailModel and passes the two callbacks through unchanged. The
 * constructor arguments are positional and several are Strings, so reordering them would still
 * compile but store values in the wrong fields.
 */
private fun saveEmailSettings(
    viewModel: SettingsViewModel,
    html: Boolean,
    fromAddress: String,
    fromName: String,
    host: String,
    username: String,
    password: String,
    port: Int,
    enableSsl: Boolean,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    // The first EmailModel argument is always the literal 1, whatever the UI state holds.
    // Reporting the result through onSuccess or onError is left to saveEmail.
    viewModel.saveEmail(
        EmailModel(
            1,
            html,
            fromAddress,
            fromName,
            host,
            username,
            password,
            port,
            enableSsl
        ),
        onSuccess,
        onError
    )
}
