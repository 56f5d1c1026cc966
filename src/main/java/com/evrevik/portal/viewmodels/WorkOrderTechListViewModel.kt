/*
 * Holds the tech list for a parent record and sends assign and unassign requests for techs,
 * publishing results through two state flows that the UI observes. loadTechList takes its parent
 * ID as an argument, while assignTech and unassignTech read the ID stored by setParentID, so
 * setParentID must run before either of them. Each operation launches in viewModelScope, wraps the
 * service call in safeApiCall, and sets the inherited loading flag before the call and clears it
 * afterwards. A null result or an exception becomes an empty list or a fallback message, so the
 * flows always receive a value.
 */
package com.evrevik.portal.viewmodels

import android.util.Log

import androidx.lifecycle.viewModelScope

import com.evrevik.portal.models.TechListModel
import com.evrevik.portal.models.request.AssignTechRequest
import com.evrevik.portal.network.WorkOrderTechListService

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class WorkOrderTechListViewModel(
    private val workOrderTechListService: WorkOrderTechListService
) : BaseViewModel() {

    /**
     * Read only by assignTech and unassignTech, and stays 0 until setParentID is called.
     */
    private var parentID: Int = 0

    fun setParentID(id: Int) {
        parentID = id
    }

    private val _techs = MutableStateFlow<List<TechListModel>>(emptyList())
    val techs: StateFlow<List<TechListModel>> = _techs

    private val _responseMessage = MutableStateFlow<String?>(null)
    val responseMessage: StateFlow<String?> = _responseMessage

    val logTitle = "WorkOrderTechListViewModel"

    /**
     * Loads the list of techs.
     *
     * @param parentID The parent ID passed to the tech list request.
     */
    fun loadTechList(parentID: Int) {
        viewModelScope.launch {
            setLoading(true)

            // Both a null response and an exception replace any earlier list with an empty one, so
            // a failed load never leaves the previous list showing.
            try {
                val response = safeApiCall {
                    workOrderTechListService.getTechList(parentID)
                }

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
                // Runs on the success, null and exception paths alike, so loading is cleared in
                // every case.
                setLoading(false)
            }
        }
    }

    /**
     * Assigns a list of tech IDs to the current parent ID.
     *
     * @param techIds List of tech IDs to assign.
     */
    fun assignTech(techIds: List<Int>) {
        // Returns without launching anything while the inherited loading value is true, so the
        // second of two quick taps is dropped.
        if (loading.value == true) return // prevent double calls

        viewModelScope.launch {
            setLoading(true)

            try {
                // Pairs the given IDs with the stored parent, for example techIds [4, 7] with
                // parentID 12.
                val request = AssignTechRequest(techIds = techIds, parentID = parentID)
                val response = safeApiCall {
                    workOrderTechListService.assignTech(request)
                }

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
     * Unassigns a list of tech IDs from the current parent ID.
     *
     * @param techIds List of tech IDs to unassign.
     */
    fun unassignTech(techIds: List<Int>) {
        if (loading.value == true) return // prevent double calls

        viewModelScope.launch {
            setLoading(true)

            try {
                // Uses the same request type as assigning, and only the service method differs.
                val request = AssignTechRequest(techIds = techIds, parentID = parentID)
                val response = safeApiCall {
                    workOrderTechListService.unassignTech(request)
                }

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
     * StateFlow ignores a value equal to its current one, so resetting to null lets an identical
     * later message be emitted again.
     */
    fun clearResponseMessage() {
        _responseMessage.value = null
    }
}
