/*
 * Holds the technician list and the assign or unassign result for one parent record, both exposed
 * as read-only StateFlows. loadTechList fills techs, and assignTech and unassignTech write a
 * message into responseMessage. All three run in viewModelScope and bracket their work with
 * setLoading from BaseViewModel. assignTech and unassignTech send the parentID stored by
 * setParentID, so setParentID must be called before them.
 */
package com.evrevik.portal.viewmodels

import android.util.Log

import androidx.lifecycle.viewModelScope

import com.evrevik.portal.models.TechListModel
import com.evrevik.portal.models.request.AssignTechRequest
import com.evrevik.portal.network.QuoteTechListService

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class QuoteTechListViewModel(
    private val quoteTechListService: QuoteTechListService
) : BaseViewModel() {

    /**
     * Stays 0 until setParentID runs; loadTechList neither reads nor changes it.
     */
    private var parentID: Int = 0

    /**
     * Starts empty and is reset to empty on a null response or an exception, so a failed load
     * never leaves an earlier list showing.
     */
    private val _techs = MutableStateFlow<List<TechListModel>>(emptyList())
    val techs: StateFlow<List<TechListModel>> = _techs

    /**
     * Null means there is no message to show.
     */
    private val _responseMessage = MutableStateFlow<String?>(null)
    val responseMessage: StateFlow<String?> = _responseMessage

    val logTitle  = "QuoteTechListViewModel"

    fun setParentID(id: Int) {
        parentID = id
    }

    /**
     * Fetches the tech list from the backend and updates [techs].
     */
    fun loadTechList(parentID: Int) {
        viewModelScope.launch {
            setLoading(true)
            try {
                // Uses the parentID argument, which shadows the field, so a load does not update
                // the ID that assign and unassign send.
                val response = safeApiCall { quoteTechListService.getTechList(parentID) }
                if (response != null) {
                    _techs.value = response.techList
                } else {
                    _techs.value = emptyList()
                    Log.w(logTitle, "Tech list was null, setting to empty list")
                }
            } catch (e: Exception) {
                _techs.value = emptyList()
                Log.e(logTitle, "Exception while loading tech list", e)
            } finally {
                // Runs on success, on a null response and after an exception, so loading never
                // stays true.
                setLoading(false)
            }
        }
    }

    /**
     * Assigns a list of technicians using their tech IDs.
     * Updates [responseMessage] with the server response.
     */
    fun assignTech(techIds: List<Int>) {
        // While loading is true, including during loadTechList, the call is dropped rather than
        // queued.
        if (loading.value) return // Preventing multiple calls

        viewModelScope.launch {
            setLoading(true)
            try {
                // Sends the stored parentID field, so setParentID must have been called first.
                val request = AssignTechRequest(techIds, parentID)
                val response = safeApiCall { quoteTechListService.assignTech(request) }
                if (response != null) {
                    _responseMessage.value = response.message
                } else {
                    _responseMessage.value = "Failed to assign techs."
                    Log.w(logTitle, "AssignTech response was null")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error assigning techs", e)
                _responseMessage.value = "An unexpected error occurred while assigning techs."
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Unassigns a list of technicians using their tech IDs.
     * Updates [responseMessage] with the server response.
     */
    fun unassignTech(techIds: List<Int>) {
        if (loading.value) return // Preventing multiple calls

        viewModelScope.launch {
            setLoading(true)
            try {
                // Uses the same request type as assignTech; only the service method differs.
                val request = AssignTechRequest(techIds, parentID)
                val response = safeApiCall { quoteTechListService.unassignTech(request) }
                if (response != null) {
                    _responseMessage.value = response.message
                } else {
                    _responseMessage.value = "Failed to unassign techs."
                    Log.w(logTitle, "UnassignTech response was null")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error unassigning techs", e)
                _responseMessage.value = "An unexpected error occurred while unassigning techs."
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Clears the response message.
     */
    fun clearResponseMessage() {
        // StateFlow skips a value equal to the current one, so resetting to null lets a later
        // identical message register as a new change.
        _responseMessage.value = null
    }
}
