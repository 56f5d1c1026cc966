/*
 * Keeps the profile screen's state in one Compose MutableState holding a ProfileUiState, and loads
 * or saves it through ProfileService in coroutines on viewModelScope. Each network method wraps
 * its call in safeApiCall and logs exceptions. A finally block turns setLoading back off on every
 * path. The two loaders each build a fresh ProfileUiState: calling getAddress after getAccountUser
 * leaves the name fields at their defaults, and the reverse clears the address fields. The update
 * methods edit one field at a time, and the save methods report their outcome only through the
 * caller's callbacks.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.models.ProfileAccountModel
import com.evrevik.portal.models.ProfileNameModel
import com.evrevik.portal.network.ProfileService
import com.evrevik.portal.uistates.ProfileUiState
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val profileService: ProfileService
) : BaseViewModel() {

    val logTitle = "ProfileViewModel"

    /**
     * Writers always assign a new value here rather than changing the held object, so Compose sees
     * each change as a state write.
     */
    var profileUiState: MutableState<ProfileUiState> = mutableStateOf(ProfileUiState())

    fun getAccountUser() {
        viewModelScope.launch {
            setLoading(true)
            try {
                // A null result skips the assignment below and keeps the current state.
                val result = safeApiCall {
                    profileService.getAccountUser()
                }
                if (result != null) {
                    // The state is built from scratch, so address fields and any unsaved field
                    // edits are lost.
                    profileUiState.value = ProfileUiState(
                        userID = result.userID,
                        firstName = result.firstName,
                        lastName = result.lastName,
                        birthdate = result.birthdate
                    )
                }
            } catch(e: Exception) {
                Log.e(logTitle, "Error getting user: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    fun getAddress() {
        viewModelScope.launch {
            setLoading(true)
            try {
                val result = safeApiCall {
                    profileService.getAddress()
                }
                // This works as a null check only; inside the block the code still reads through
                // result.
                result?.apply {
                    // This also drops firstName, lastName, birthdate and userID back to the
                    // constructor defaults.
                    profileUiState.value = ProfileUiState(
                        peopleID = result.peopleID,
                        address1 = result.address1,
                        address2 = result.address2,
                        city = result.city,
                        state = result.state,
                        zip = result.zip
                    )
                }
            } catch(e: Exception) {
                Log.e(logTitle, "Error getting user: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    fun saveAccount(
        model: ProfileNameModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { profileService.saveAccount(model) }
                // A null response is treated the same as one whose success flag is false.
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    // The server's message is only logged; the callback always gets the fixed
                    // text.
                    val errorMessage = response?.message ?: "Failed to save account."
                    Log.e(logTitle, errorMessage)
                    onError("Failed to save account.")
                }
            } catch (e: Exception) {
                // An exception thrown by onSuccess itself also lands here, so the caller then
                // receives onError after onSuccess has already run.
                Log.e(logTitle, "Exception while saving account", e)
                // Unlike the failure branch above, this passes raw exception text to the caller.
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    fun saveAddress(
        model: ProfileAccountModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { profileService.saveAddress(model) }
                // Same outcome rules as saveAccount: only a non-null response with success set
                // calls onSuccess.
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    val errorMessage = response?.message ?: "Failed to save address."
                    Log.e(logTitle, errorMessage)
                    onError("Failed to save address.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving address", e)
                // Raw exception text goes to the caller here too.
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Each update copies the current state with one field replaced. For example,
     * updateCity("Oslo") changes only city and keeps the other fields as they were.
     */
    fun updateFirstName(firstName: String) {
        profileUiState.value = profileUiState.value.copy(firstName=firstName)
    }

    fun updateLastName(lastName: String) {
        profileUiState.value = profileUiState.value.copy(lastName=lastName)
    }

    fun updateBirthdate(birthdate: String) {
        profileUiState.value = profileUiState.value.copy(birthdate=birthdate)
    }

    fun updateAddress1(address1: String) {
        profileUiState.value = profileUiState.value.copy(address1=address1)
    }
    fun updateAddress2(address2: String) {
        profileUiState.value = profileUiState.value.copy(address2=address2)
    }

    fun updateCity(city: String) {
        profileUiState.value = profileUiState.value.copy(city=city)
    }

    fun updateState(state: String) {
        profileUiState.value = profileUiState.value.copy(state=state)
    }

    fun updateZip(zip: String) {
        profileUiState.value = profileUiState.value.copy(zip=zip)
    }
}
