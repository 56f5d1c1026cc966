package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.models.EmailModel
import com.evrevik.portal.models.SettingsAddressModel
import com.evrevik.portal.models.SettingsFilterModel
import com.evrevik.portal.models.SettingsMerchantModel
import com.evrevik.portal.models.SettingsModel
import com.evrevik.portal.models.SettingsSiteVersionModel
import com.evrevik.portal.models.SettingsTaxModel
import com.evrevik.portal.models.StatesModel
import com.evrevik.portal.models.TimeZonesModel
import com.evrevik.portal.network.SettingService
import com.evrevik.portal.uistates.EmailSettingsUiState
import com.evrevik.portal.uistates.SettingsUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**`SettingsViewModel` manages application settings, including general settings
 * and email settings.
 *
 * This ViewModel handles fetching, updating, and saving
 * various settings categories, interacting with
 * `SettingService` for data retrieval and management.
 *
 * @property settingService The service responsible for handling settings and email API calls.
 */
class SettingsViewModel(
    internal val settingService: SettingService
) : BaseViewModel() {

    /**
     * Written only by getSettings. The UI reads it through the read-only `settings` view below, so
     * only this class can change it.
     */
    private val _settings = mutableStateOf<SettingsModel?>(null)
    val settings: State<SettingsModel?> = _settings

    private val _emailSettings = mutableStateOf<EmailModel?>(null)
    /**
     * Starts as an empty list, so collectors see no states until loadStates has completed at least
     * once.
     */
    private val _states = MutableStateFlow<List<StatesModel>>(emptyList())
    val states: StateFlow<List<StatesModel>> = _states
    private val _timeZones = MutableStateFlow<List<TimeZonesModel>>(emptyList())
    val timeZones: StateFlow<List<TimeZonesModel>> = _timeZones

    /**
     * Edited one field at a time by the update methods below and replaced as a whole by
     * getEmailSettings.
     */
    var emailSettingsUiState = mutableStateOf(EmailSettingsUiState())

    /**
     * Edited one field at a time by the update methods below. getSettings replaces it as a whole,
     * which drops any edits not yet saved.
     */
    var settingsUiState = mutableStateOf(SettingsUiState())

    /**
     * Loads the list of states by invoking the API.
     * Updates the `states` flow upon success, otherwise clears it and logs an error.
     */
    fun loadStates() {
        // viewModelScope cancels this load when the ViewModel is cleared. The finally block still
        // runs in that case.
        viewModelScope.launch {
            // Paired with setLoading(false) in the finally block, so the flag is cleared whether
            // the call succeeds, returns null or throws.
            setLoading(true)
            try {
                val result = safeApiCall { settingService.getStates() }
                // A null result is handled like a failure. The list is emptied and the no-results
                // flag is set, so states from an earlier load never linger.
                if (result != null) {
                    _states.value = result.states
                    // An empty list from the server gives the same no-results state as a failed
                    // call.
                    setNoResults(result.states.isEmpty())
                } else {
                    _states.value = emptyList()
                    setNoResults(true)
                    Log.e(logTitle, "States response was null.")
                }
            } catch (e: Exception) {
                _states.value = emptyList()
                setNoResults(true)
                Log.e(logTitle, "Error loading states: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Fetches the list of available time zones by invoking the API.
     * Updates the `timeZones` flow upon success, otherwise clears it and logs an error.
     */
    fun loadTimeZones() {
        viewModelScope.launch {
            // Same pattern as loadStates. A null result or an exception empties the list and sets
            // no-results, and the finally block clears loading.
            setLoading(true)
            try {
                val result = safeApiCall { settingService.getTimeZones() }
                if (result != null) {
                    // An empty list here also sets no-results, exactly as a failure does.
                    _timeZones.value = result.timeZones
                    setNoResults(result.timeZones.isEmpty())
                } else {
                    _timeZones.value = emptyList()
                    setNoResults(true)
                    Log.e(logTitle, "Time Zones response was null.")
                }
            } catch (e: Exception) {
                _timeZones.value = emptyList()
                setNoResults(true)
                Log.e(logTitle, "Error loading time zones: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Fetches application settings by invoking the API.
     * Updates the `settings` state and `settingsUiState` with fetched settings.
     * Logs an error if the fetch fails.
     */
    fun getSettings() {
        viewModelScope.launch {
            setLoading(true)
            try {
                val result = safeApiCall { settingService.getSettings() }
                if (result != null) {
                    _settings.value = result
                    // Rebuilds the form from the server copy, overwriting anything entered through
                    // the update methods before this response arrived.
                    settingsUiState.value = SettingsUiState(
                        startYear = result.startYear,
                        endYear = result.endYear,
                        taxPercentage = result.taxPercentage,
                        merchantPercentage = result.merchantPercentage,
                        address1 = result.address1,
                        address2 = result.address2,
                        city = result.city,
                        state = result.state,
                        zip = result.zip,
                        siteVersion = result.siteVersion,
                        androidVersion = result.androidVersion
                    )
                } else {
                    // On a null result only `settings` is cleared. settingsUiState keeps its
                    // previous values, so the form still shows what it held before.
                    _settings.value = null
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error fetching settings", e)
                // An exception is treated like a null result. settingsUiState is left untouched
                // here as well.
                _settings.value = null
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Fetches the current email settings by invoking the API.
     * Updates the `emailSettings` state and `emailSettingsUiState` upon success.
     * Logs an error and resets the state if the fetch fails.
     */
    fun getEmailSettings() {
        viewModelScope.launch {
            setLoading(true)
            try {
                val result = safeApiCall { settingService.getEmailSettings() }
                if (result != null) {
                    _emailSettings.value = result
                    // Rebuilds the email form from the server copy, overwriting any edits made
                    // through the update methods before the response arrived.
                    emailSettingsUiState.value = EmailSettingsUiState(
                        emailHTML = result.emailHTML,
                        emailFromAddress = result.emailFromAddress,
                        emailFromName = result.emailFromName,
                        emailHost = result.emailHost,
                        emailUsername = result.emailUsername,
                        emailPassword = result.emailPassword,
                        emailPortNumber = result.emailPortNumber,
                        emailEnableSsl = result.emailEnableSsl
                    )
                } else {
                    // On a null result only the cached model is cleared. emailSettingsUiState
                    // keeps its previous values.
                    _emailSettings.value = null
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error fetching email settings", e)
                _emailSettings.value = null
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Saves email settings by sending the specified `EmailModel` to the API.
     * Calls `onSuccess` with the response message upon successful save, or `onError` otherwise.
     *
     * @param model The email settings model containing the updated configuration.
     * @param onSuccess Callback triggered with the success message if the save is successful.
     * @param onError Callback triggered with an error message if the save fails.
     */
    fun saveEmail(
        model: EmailModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                // The callbacks below run inside viewModelScope, which dispatches on the main
                // thread, so they may update UI state directly.
                val result = safeApiCall { settingService.saveEmail(model) }
                // A null result and a result with success == false both take the error branch.
                if (result?.success == true) {
                    // A successful save does not reload `settings`. It keeps the values from the
                    // last getSettings call until that is called again.
                    onSuccess(result.message)
                } else {
                    // The server's message is only logged. onError always receives the fixed text
                    // here, never the server's message.
                    val message = result?.message ?: "Failed to save email settings."
                    Log.e(logTitle, message)
                    onError("Failed to save email settings.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving email settings", e)
                // On an exception, onError gets the exception's own message, or "Unknown
                // exception" when that message is null.
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Saves the company's filter settings by sending the specified `SettingsFilterModel` to the API.
     * Calls `onSuccess` with the response message upon successful save, or `onError` otherwise.
     *
     * @param filter The filter settings model containing the updated configuration.
     * @param onSuccess Callback triggered with the success message if the save is successful.
     * @param onError Callback triggered with an error message if the save fails.
     */
    fun saveFilter(
        filter: SettingsFilterModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                // Same contract as saveEmail. Only success == true calls onSuccess with the server
                // message; a refusal gives onError fixed text; an exception passes its own
                // message.
                val result = safeApiCall { settingService.saveFilter(filter) }
                if (result?.success == true) {
                    onSuccess(result.message)
                } else {
                    val message = result?.message ?: "Failed to save filter settings."
                    Log.e(logTitle, message)
                    onError("Failed to save filter settings.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving filter settings", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Saves the company's address settings by sending the specified `SettingsAddressModel` to the API.
     * Calls `onSuccess` with the response message upon successful save, or `onError` otherwise.
     *
     * @param model The address settings model containing the updated configuration.
     * @param onSuccess Callback triggered with the success message if the save is successful.
     * @param onError Callback triggered with an error message if the save fails.
     */
    fun saveAddress(
        model: SettingsAddressModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                // Same contract as saveEmail. The address fields in `settings` are not refreshed
                // after a successful save.
                val result = safeApiCall { settingService.saveAddress(model) }
                if (result?.success == true) {
                    onSuccess(result.message)
                } else {
                    val message = result?.message ?: "Failed to save address settings."
                    Log.e(logTitle, message)
                    onError("Failed to save address settings.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving address settings", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Saves the company's tax settings by sending the specified `SettingsTaxModel` to the API.
     * Calls `onSuccess` with the response message upon successful save, or `onError` otherwise.
     *
     * @param tax The tax settings model containing the updated configuration.
     * @param onSuccess Callback triggered with the success message if the save is successful.
     * @param onError Callback triggered with an error message if the save fails.
     */
    fun saveTax(
        tax: SettingsTaxModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                // Same contract as saveEmail. The tax value in `settings` is not refreshed after a
                // successful save.
                val result = safeApiCall { settingService.saveTax(tax) }
                if (result?.success == true) {
                    onSuccess(result.message)
                } else {
                    val message = result?.message ?: "Failed to save tax settings."
                    Log.e(logTitle, message)
                    onError("Failed to save tax settings.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving tax settings", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Saves the merchant settings by sending the specified `SettingsMerchantModel` to the API.
     * Calls `onSuccess` with the response message upon successful save, or `onError` otherwise.
     *
     * @param model The merchant settings model containing the updated configuration.
     * @param onSuccess Callback triggered with the success message if the save is successful.
     * @param onError Callback triggered with an error message if the save fails.
     */
    fun saveMerchant(
        model: SettingsMerchantModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                // Same contract as saveEmail. The merchant value in `settings` is not refreshed
                // after a successful save.
                val result = safeApiCall { settingService.saveMerchant(model) }
                if (result?.success == true) {
                    onSuccess(result.message)
                } else {
                    val message = result?.message ?: "Failed to save merchant settings."
                    Log.e(logTitle, message)
                    onError("Failed to save merchant settings.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving merchant settings", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Saves the site/android version settings by sending the specified `SettingsSiteVersionModel` to the API.
     * Calls `onSuccess` with the response message upon successful save, or `onError` otherwise.
     *
     * @param settings The version settings model containing the updated information.
     * @param onSuccess Callback triggered with the success message if the save is successful.
     * @param onError Callback triggered with an error message if the save fails.
     */
    fun saveVersion(
        settings: SettingsSiteVersionModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                // Same contract as saveEmail. The version fields in `settings` are not refreshed
                // after a successful save.
                val result = safeApiCall { settingService.saveVersion(settings) }
                if (result?.success == true) {
                    onSuccess(result.message)
                } else {
                    val message = result?.message ?: "Failed to save version settings."
                    Log.e(logTitle, message)
                    onError("Failed to save version settings.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving version settings", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Updates the state of `emailSettingsUiState` with the specified `emailHTML` value.
     *
     * @param emailHTML Whether HTML email is enabled.
     */
    fun updateEmailHTML(emailHTML: Boolean) {
        // copy replaces only this field and keeps every other one, so earlier edits to other
        // fields survive. The other update methods follow the same rule.
        emailSettingsUiState.value = emailSettingsUiState.value.copy(emailHTML = emailHTML)
    }

    /**
     * Updates the state of `emailSettingsUiState` with the specified `emailFromAddress` value.
     *
     * @param emailFromAddress The email address from which emails will be sent.
     */
    fun updateEmailFromAddress(emailFromAddress: String) {
        emailSettingsUiState.value = emailSettingsUiState.value.copy(emailFromAddress = emailFromAddress)
    }

    /**
     * Updates the state of `emailSettingsUiState` with the specified `emailFromName` value.
     *
     * @param emailFromName The sender's display name.
     */
    fun updateEmailFromName(emailFromName: String) {
        emailSettingsUiState.value = emailSettingsUiState.value.copy(emailFromName = emailFromName)
    }

    /**
     * Updates the state of `emailSettingsUiState` with the specified `emailHost` value.
     *
     * @param emailHost The SMTP host for sending emails.
     */
    fun updateEmailHost(emailHost: String) {
        emailSettingsUiState.value = emailSettingsUiState.value.copy(emailHost = emailHost)
    }

    /**
     * Updates the state of `emailSettingsUiState` with the specified `emailUsername` value.
     *
     * @param emailUsername The username used to authenticate with the SMTP server.
     */
    fun updateEmailUsername(emailUsername: String) {
        emailSettingsUiState.value = emailSettingsUiState.value.copy(emailUsername = emailUsername)
    }

    /**
     * Updates the state of `emailSettingsUiState` with the specified `emailPassword` value.
     *
     * @param emailPassword The password used to authenticate with the SMTP server.
     */
    fun updateEmailPassword(emailPassword: String) {
        // Held in UI state as entered. Nothing here masks or transforms it.
        emailSettingsUiState.value = emailSettingsUiState.value.copy(emailPassword = emailPassword)
    }

    /**
     * Updates the state of `emailSettingsUiState` with the specified port number.
     *
     * @param emailPortNumber The port number used for SMTP communication.
     */
    fun updateEmailPortNumber(emailPortNumber: Int) {
        // No range check happens here. Any Int, including zero or a negative number, is stored as
        // given.
        emailSettingsUiState.value = emailSettingsUiState.value.copy(emailPortNumber = emailPortNumber)
    }

    /**
     * Updates the state of `emailSettingsUiState` with the specified `emailEnableSsl` value.
     *
     * @param emailEnableSsl Whether SSL is enabled for the email server.
     */
    fun updateEmailSsl(emailEnableSsl: Boolean) {
        emailSettingsUiState.value = emailSettingsUiState.value.copy(emailEnableSsl = emailEnableSsl)
    }

    /**
     * Updates the state of `settingsUiState` with the specified start year input.
     *
     * @param startYear The start year of the company.
     */
    fun updateStartYear(startYear: String) {
        // Stored as the raw string. No parsing or year validation happens here, so non-numeric
        // text is kept as typed.
        settingsUiState.value = settingsUiState.value.copy(startYear = startYear)
    }

    /**
     * Updates the state of `settingsUiState` with the specified end year.
     *
     * @param endYear The end year of the company.
     */
    fun updateEndYear(endYear: String) {
        // Stored as the raw string. Nothing here checks it against startYear.
        settingsUiState.value = settingsUiState.value.copy(endYear = endYear)
    }

    /**
     * Updates the state of `settingsUiState` with the specified address line 1.
     *
     * @param address1 The primary address line.
     */
    fun updateAddress1(address1: String) {
        settingsUiState.value = settingsUiState.value.copy(address1 = address1)
    }

    /**
     * Updates the state of `settingsUiState` with the specified address line 2.
     *
     * @param address2 The secondary address line.
     */
    fun updateAddress2(address2: String) {
        settingsUiState.value = settingsUiState.value.copy(address2 = address2)
    }

    /**
     * Updates the state of `settingsUiState` with the specified city.
     *
     * @param city The city of the company.
     */
    fun updateCity(city: String) {
        settingsUiState.value = settingsUiState.value.copy(city = city)
    }

    /**
     * Updates the state of `settingsUiState` with the specified state.
     *
     * @param state The state of the company.
     */
    fun updateState(state: String) {
        // Stored as given. Nothing here checks it against the list loaded into `states`.
        settingsUiState.value = settingsUiState.value.copy(state = state)
    }

    /**
     * Updates the state of `settingsUiState` with the specified ZIP.
     *
     * @param zip The ZIP code of the company.
     */
    fun updateZip(zip: String) {
        settingsUiState.value = settingsUiState.value.copy(zip = zip)
    }

    /**
     * Updates the state of `settingsUiState` with the specified site version.
     *
     * @param siteVersion The site version.
     */
    fun updateSiteVersion(siteVersion: String) {
        settingsUiState.value = settingsUiState.value.copy(siteVersion = siteVersion)
    }

    /**
     * Updates the state of `settingsUiState` with the specified android version.
     *
     * @param androidVersion The android version.
     */
    fun updateAndroidVersion(androidVersion: String) {
        settingsUiState.value = settingsUiState.value.copy(androidVersion = androidVersion)
    }

    /**
     * Declared last, but it is only read inside methods. Those cannot run before construction
     * completes, so it is always initialized when they use it.
     */
    val logTitle = "SettingsViewModel"
}
