/*
 * Holds a client's phone list and one editable phone, calling ClientPhoneService from coroutines
 * in viewModelScope. Each call sets the inherited loading flag before the request and clears it in
 * finally. loadPhones fills phones and totalCount and sets the no-results flag. getPhone fills
 * phone and seeds phoneUiState, which the update functions then change one field at a time.
 * addPhone, savePhone and deletePhone change no state here and report only through their onSuccess
 * and onError callbacks.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.models.PhonesModel
import com.evrevik.portal.network.ClientPhoneService
import com.evrevik.portal.uistates.PhoneUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ClientPhonesViewModel(
    private val clientPhoneService: ClientPhoneService
) : BaseViewModel() {
    /**
     * Compose state holding the phone from the last successful getPhone; it is null before any
     * fetch and after a failed one.
     */
    private val _phone = mutableStateOf<PhonesModel?>(null)
    val phone: State<PhonesModel?> = _phone

    private val _phones = MutableStateFlow<List<PhonesModel>>(emptyList())
    val phones: StateFlow<List<PhonesModel>> = _phones

    private val _totalCount = MutableStateFlow<Int>(0)
    val totalCount: StateFlow<Int> = _totalCount

    /**
     * Editable form state, first filled by getPhone and then replaced by the update functions on
     * each edit.
     */
    var phoneUiState = mutableStateOf(PhoneUiState())

    val logTitle = "ClientPhonesViewModel"

    fun loadPhones(clientID: String) {
        // A call made while loading is true is dropped, not queued. Every other request method
        // also sets loading, so loadPhones is skipped while any of them runs.
        if (loading.value) return
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    clientPhoneService.getPhones(clientID)
                }

                if (response != null) {
                    _phones.value = response.phones
                    _totalCount.value = response.totalCount
                    // totalCount is taken from the response as given, even when the returned list
                    // is empty.
                    setNoResults(_phones.value.isEmpty())
                } else {
                    // totalCount is not reset here or in the catch branch, so it keeps the value
                    // from the last successful load.
                    _phones.value = emptyList()
                    setNoResults(true)
                    Log.e(logTitle, "API returned null when loading paged phones.")
                }
            } catch (e: Exception) {
                _phones.value = emptyList()
                setNoResults(true)
                Log.e(logTitle, "Exception loading paged phones: ${e.message}", e)
            } finally {
                // Clearing loading on every path, including exceptions, keeps the guard above from
                // blocking every later loadPhones call.
                setLoading(false)
            }
        }
    }

    fun getPhone(phoneID: Int) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    clientPhoneService.getPhone(phoneID)
                }

                if (response != null) {
                    _phone.value = response
                    // Arguments are positional, so their order must match the PhoneUiState
                    // constructor's parameter order.
                    phoneUiState.value = PhoneUiState(
                        response.phoneID,
                        response.parentID,
                        response.phoneName,
                        response.customName,
                        response.phoneNumber,
                        response.workExtension
                    )

                } else {
                    // Only phone is cleared on failure; phoneUiState keeps the values from any
                    // earlier fetch or edits.
                    _phone.value = null
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error fetching phone $phoneID: ${e.message}", e)
                _phone.value = null
            } finally {
                setLoading(false)
            }
        }
    }

    fun addPhone(model: PhonesModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    clientPhoneService.addPhone(model)
                }

                // A response counts as success only if it is non-null and its success flag is
                // true; otherwise the error branch runs.
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    Log.e(logTitle, response?.message ?: "Failed to add phone.")
                    // addPhone passes the server's message to onError when there is one, and fixed
                    // text only when the response is null or has no message.
                    onError(response?.message ?: "Failed to add phone.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while adding phone", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    fun savePhone(model: PhonesModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    clientPhoneService.savePhone(model)
                }

                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    Log.e(logTitle, response?.message ?: "Failed to save phone.")
                    // savePhone and deletePhone log the server's message but always pass fixed
                    // text to onError.
                    onError("Failed to save phone.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving phone", e)
                // An exception reaches onError with its own message, or "Unknown exception" when
                // that message is null.
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    fun deletePhone(phoneID: Int, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    clientPhoneService.deletePhone(phoneID)
                }

                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    Log.e(logTitle, response?.message ?: "Failed to delete phone.")
                    onError("Failed to delete phone.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while deleting phone", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Each of these replaces the UI state with a new copy holding the changed field.
     */
    fun updatePhoneName(phoneName: String) {
        // The copy keeps every other field of the current state, so edits to different fields do
        // not undo each other.
        phoneUiState.value = phoneUiState.value.copy(phoneName = phoneName)
    }

    fun updateCustomName(customName: String) {
        phoneUiState.value = phoneUiState.value.copy(customName = customName)
    }

    fun updatePhoneNumber(phoneNumber: String) {
        phoneUiState.value = phoneUiState.value.copy(phoneNumber = phoneNumber)
    }

    fun updateWorkExtension(workExtension: String) {
        phoneUiState.value = phoneUiState.value.copy(workExtension = workExtension)
    }
}
