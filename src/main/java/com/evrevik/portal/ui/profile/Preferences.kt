/*
 * Builds the profile Preferences screen, where the user edits time zone, theme and page size.
 * EditPreferences asks UserViewModel to load the current user and shows a spinner, an error
 * message or the form, depending on the loading flag and whether a user is present. The form reads
 * its values from viewModel.userUiState and writes each change back through the update calls, so
 * the view model holds the form state. Time zone choices come from a SettingsViewModel backed by
 * SettingService. On submit the three fields are validated, then savePreferences forwards them to
 * the view model, and the callbacks apply the theme and show a toast.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.ProfilePreferencesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.SettingService
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.theme.AppThemes
import com.evrevik.portal.ui.theme.ThemeManager
import com.evrevik.portal.utils.ValidationResult
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.utils.validateRequiredWholeNumber
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.factories.SettingsViewModelFactory

/**
 * Chooses among three states: the loading spinner, the editable form, or an error message when
 * loading has finished without a current user.
 */
@Composable
fun EditPreferences(
    navController: NavController,
    viewModel: UserViewModel
) {
    val loading by viewModel.loading.collectAsState()
    // Read through .value on each recomposition rather than collected like loading, so this branch
    // relies on a recomposition happening after the user is set.
    val currentUser = viewModel.currentUser.value

    // Runs once when this composable enters composition. When TokenManager.getUserId() returns
    // null, no fetch is started. Any exception thrown while starting the fetch is caught and
    // dropped, so the screen then rests only on loading and currentUser.
    LaunchedEffect(Unit) {
        try {
            // Load current user
            TokenManager.getUserId()?.let { viewModel.getUser(it) }
        } catch (e: Exception) {
        }
    }

    // Perform the basic checks
    if (loading) {
        // Show spinner if still loading
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    } else if (currentUser != null) {
        // Show content if loaded successfully
        EditPreferencesContent(
            navController = navController,
            viewModel = viewModel,
        )
    } else {
        // Show error message if loading failed
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text("Account not found or failed to load", color = Color.Red)
        }
    }
}

/**
 * Holds the form's local UI state (options, errors, saving flag, selected header) in remember
 * blocks. The field values themselves live in UserViewModel.userUiState.
 */
@Composable
private fun EditPreferencesContent(
    navController: NavController,
    viewModel: UserViewModel,
) {
    val toastViewModel: ToastViewModel = viewModel()
    val settingService = RetrofitClient.createService(SettingService::class.java)
    // viewModel() uses the factory only when it first creates the SettingsViewModel for this
    // owner. The service built above on later recompositions is handed to the factory but not used
    // then.
    val settingsViewModel: SettingsViewModel = viewModel(factory = SettingsViewModelFactory(settingService))
    val timeZones by settingsViewModel.timeZones.collectAsState()
    // Starts with only the empty-valued "Choose..." entry, so the dropdown has a placeholder
    // option until the time zones arrive.
    var timeZoneOptions by remember {
        mutableStateOf<List<Pair<String, String>>>(listOf("" to "Choose..."))
    }

    // Current form values
    val userUiState = viewModel.userUiState.value

    val scrollState = rememberScrollState()
    // These labels must match the strings in the onSelect branch of HeaderDropdown below, or
    // selecting one does nothing.
    val headers = listOf("My Account", "My Address", "Security", "My Email Address", "My Avatar", "Preferences")
    var selectedHeader by remember { mutableStateOf("Preferences") }

    // Each pair is the stored value followed by the label shown. The empty key is the "Choose..."
    // placeholder.
    val themeOptions = listOf(
        "" to "Choose...",
        "style.default.premium" to "Default",
        "style.blue.premium" to "Blue",
        "style.green.premium" to "Green",
        "style.pink.premium" to "Pink",
        "style.red.premium" to "Red",
        "style.sea.premium" to "Sea",
        "style.violet.premium" to "Violet"
    )

    // Keys are strings because the dropdown works with text. The change handler below turns them
    // back into Int, so the empty "Choose..." key leaves the page size unchanged.
    val pageSizeOptions = listOf(
        "" to "Choose...",
        "6" to "6",
        "12" to "12",
        "18" to "18",
        "24" to "24",
        "30" to "30",
        "36" to "36",
        "42" to "42",
        "48" to "48"
    )

    // Passed to the submit button as isLoading. Each save callback sets it back to false.
    var isSaving by remember { mutableStateOf(false) }

    // Validation error states for each field
    var timeZoneError by remember { mutableStateOf<String?>(null) }
    // A null value means no error. A non-null value both marks the field as in error and supplies
    // its supporting text.
    var themeError by remember { mutableStateOf<String?>(null) }
    var pageSizeError by remember { mutableStateOf<String?>(null) }

    // Restarts whenever userUiState changes, and pushes normalized values back into the view
    // model. A null theme becomes "" and a null page size becomes 10. For example, a loaded user
    // with pageSize null is stored with pageSize 10.
    LaunchedEffect(userUiState) {
        viewModel.updateTheme(userUiState.theme ?: "")
        viewModel.updateTimeZone(userUiState.timeZone)
        viewModel.updatePageSize(userUiState.pageSize ?: 10)
    }

    // Starts the time zone load once. Only an exception that reaches this block produces the error
    // toast.
    LaunchedEffect(Unit) {
        try {
            // Load time zones
            settingsViewModel.loadTimeZones()
        } catch (e: Exception) {
            toastViewModel.showToast(
                message = "Failed to load time zones!",
                type = ToastType.Error,
            )
        }
    }

    // Rebuilds the options each time the time zone list changes. The placeholder always comes
    // first, followed by one value-to-text pair for each zone.
    LaunchedEffect(timeZones) {
        timeZoneOptions = listOf("" to "Choose...") + timeZones.map { it.value to it.text }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start // Left-align headers
    ) {
        // Choosing another section navigates to that route. The "Preferences" branch builds its
        // route but makes no navigate call, so the screen stays where it is.
        HeaderDropdown(
            selected = selectedHeader,
            options = headers,
            getDisplayName = { it },
            onSelect = { 
                selectedHeader = it 
                when (it) {
                    "My Account" -> navController.navigate(RouteBuilder.account())
                    "My Address" -> navController.navigate(RouteBuilder.address())
                    "My Avatar" -> navController.navigate(RouteBuilder.avatar())
                    "Preferences" -> RouteBuilder.preferences()
                    "Security" -> navController.navigate(RouteBuilder.security())
                    "My Email Address" -> navController.navigate(RouteBuilder.changeEmail())
                }
            },
            modifier = Modifier.fillMaxWidth()
        )
        // The card scrolls independently, while the section dropdown above stays fixed at the top.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start // Left-align content
        ) {
            StandardCard(
                title = { Text("Preferences") },
                content = {
                    Column {
                        // Bound directly to the view model's time zone. Each pick calls
                        // updateTimeZone, and the resulting userUiState change recomposes the
                        // field.
                        FloatingLabeledDropDown(
                            label = "Time Zone",
                            placeholder = "Select a time zone",
                            value = userUiState.timeZone,
                            onValueChange = { value ->
                                viewModel.updateTimeZone(value)
                            },
                            options = timeZoneOptions,
                            modifier = Modifier.fillMaxWidth(),
                            isError = timeZoneError != null,
                            supportingText = timeZoneError,
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.spacedBy(16.dp)
                        ) {
                            // A null theme is shown as the empty placeholder value.
                            FloatingLabeledDropDown(
                                label = "Theme",
                                placeholder = "Select a theme",
                                value = userUiState.theme ?: "",
                                onValueChange = { value ->
                                    viewModel.updateTheme(value)
                                },
                                options = themeOptions,
                                modifier = Modifier.weight(1f),
                                isError = themeError != null,
                                supportingText = themeError
                            )

                            // The stored Int is turned into text to match the option keys, so 12
                            // selects the "12" entry. Any pick that does not parse as an Int is
                            // ignored.
                            FloatingLabeledDropDown(
                                label = "Page Size",
                                placeholder = "Select a page size",
                                value = userUiState.pageSize.toString(),
                                onValueChange = { value ->
                                    value.toIntOrNull()?.let { viewModel.updatePageSize(it) }
                                },
                                options = pageSizeOptions,
                                modifier = Modifier.weight(1f),
                                isError = pageSizeError != null,
                                supportingText = pageSizeError
                            )
                        }
                    }
                },
                actions =  {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.End
                    ) {
                        // All three error states are reassigned on every click, so a field that
                        // now passes clears its old message. Saving starts only when every result
                        // is valid. A null page size is checked as 0, and a null theme as "". The
                        // lambdas read the userUiState captured at this composition.
                        PrimarySubmitButton(
                            onClick = {
                                val validationResults = mutableListOf<Pair<String, ValidationResult>>()
                                validationResults.add("timezone" to validateRequiredField(userUiState.timeZone, "Select a time zone"))
                                validationResults.add("theme" to validateRequiredField(userUiState.theme ?: "", "Select a theme"))
                                validationResults.add("pageSize" to validateRequiredWholeNumber(userUiState.pageSize ?: 0, "Select a page size"))

                                // Update validation errors
                                timeZoneError = validationResults.find { it.first == "timezone" }?.second?.errorMessage
                                themeError = validationResults.find { it.first == "theme" }?.second?.errorMessage
                                pageSizeError = validationResults.find { it.first == "pageSize" }?.second?.errorMessage

                                // Check if all validations pass
                                val allValid = validationResults.all { it.second.isValid }

                                if (!allValid) return@PrimarySubmitButton

                                // Save preferences
                                isSaving = true
                                savePreferences(
                                    viewModel = viewModel,
                                    userID = userUiState.userID,
                                    timeZone = userUiState.timeZone,
                                    theme = userUiState.theme ?: "",
                                    pageSize = userUiState.pageSize ?: 0,
                                    onSuccess = { message ->
                                        isSaving = false

                                        // Set the user theme selection
                                        ThemeManager.setTheme(AppThemes.AppThemeType.fromString(userUiState.theme))

                                        // Show success toast
                                        toastViewModel.showToast(
                                            message = message,
                                            type = ToastType.Success,
                                        )
                                    },
                                    onError = { errorMessage ->
                                        isSaving = false

                                        // Show error toast
                                        toastViewModel.showToast(
                                            message = errorMessage,
                                            type = ToastType.Error,
                                        )
                                    }
                                )
                            },
                            text = "Save Preferences",
                            loadingText = "Saving...",
                            isLoading = isSaving
                        )
                    }
                }
            )
        }
    }

    // Add toast host at the end of the content
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

/**
 * Packs the fields into a ProfilePreferencesModel and passes both callbacks straight to
 * UserViewModel.savePreferences. It does not touch isSaving, so each caller callback must reset
 * that flag itself.
 */
private fun savePreferences(
    viewModel: UserViewModel,
    userID: Int,
    timeZone: String,
    theme: String,
    pageSize: Int,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    viewModel.savePreferences(
        ProfilePreferencesModel(
            userID = userID,
            timeZone = timeZone,
            theme = theme,
            pageSize = pageSize
        ),
        onSuccess = onSuccess,
        onError = onError
    )
}
