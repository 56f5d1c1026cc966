/*
 * Holds one work order's line items and its subtotal, tax and total for a Compose screen, loading
 * them from WorkOrderLineService by parent ID and user ID. Call setParentID before loadLines,
 * because the ID starts at 0. Adding, deleting and updating a line each call the service and, on
 * success, start loadLines before calling onSuccess. moveLine reorders the lines locally and then
 * sends every line's new position to the server. startEditing copies one line into the
 * state-backed edit fields the screen binds to, and stopEditing clears the line being edited.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.LineOrderUpdateModel
import com.evrevik.portal.models.LinesModel
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.network.WorkOrderLineService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class WorkOrderLinesViewModel(private val workOrderLineService: WorkOrderLineService) : BaseViewModel() {
    /**
     * Sent with every getLines request; it stays 0 until setParentID is called.
     */
    private var parentID: Int = 0

    /**
     * Only a flag, so several loadLines calls made during one load lead to just one extra reload,
     * run from the finally block.
     */
    private var reloadPending = false

    private val _workOrderLines = MutableStateFlow<List<LinesModel>>(emptyList())
    val workOrderLines: StateFlow<List<LinesModel>> = _workOrderLines

    // Holds the financial summary from the server
    private val _subTotal = MutableStateFlow(0.0)
    val subTotal: StateFlow<Double> = _subTotal

    private val _tax = MutableStateFlow(0.0)
    val tax: StateFlow<Double> = _tax

    private val _grandTotal = MutableStateFlow(0.0)
    val grandTotal: StateFlow<Double> = _grandTotal

    val editPrice: MutableState<String> = mutableStateOf("")
    val editQuantity: MutableState<String> = mutableStateOf("")
    val editTaxable: MutableState<Boolean> = mutableStateOf(false)
    val editDescription: MutableState<String> = mutableStateOf("")
    val editAuthor: MutableState<String> = mutableStateOf("")

    val editingLine = mutableStateOf<LinesModel?>(null)

    val logTitle = "WorkOrderLinesViewModel"

    fun setParentID(id: Int) {
        parentID = id
    }

    /** Load the line items from the server */
    fun loadLines() {
        // A call made while a load is running is queued and runs once that load finishes.
        if (loading.value) {
            reloadPending = true
            return
        }
        viewModelScope.launch {
            setLoading(true)
            try {
                // When no user ID is stored, 0 is sent.
                val userId = TokenManager.getUserId() ?: 0
                val response = safeApiCall {
                    workOrderLineService.getLines(parentID, userId)
                }
                if (response != null) {
                    // The list and all three totals are replaced together, so the totals always
                    // match the lines shown.
                    _workOrderLines.value = response.lines
                    // Update summary
                    _subTotal.value = response.subTotal
                    _tax.value = response.tax
                    _grandTotal.value = response.total
                    setNoResults(response.lines.isEmpty())
                } else {
                    // If response is null, set empty
                    _workOrderLines.value = emptyList()
                    _subTotal.value = 0.0
                    _tax.value = 0.0
                    _grandTotal.value = 0.0
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception occurred: ${e.message}", e)
                _workOrderLines.value = emptyList()
                _subTotal.value = 0.0
                _tax.value = 0.0
                _grandTotal.value = 0.0
                setNoResults(true)
            } finally {
                // Loading is cleared before the pending check so that the repeat loadLines call
                // gets past the guard instead of queuing itself again.
                setLoading(false)
                if (reloadPending) {
                    reloadPending = false
                    loadLines()
                }
            }
        }
    }

    /** Add a new line to the work order and reload lines */
    fun addLine(line: LinesModel, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val response = safeApiCall {
                    workOrderLineService.addLine(line)
                }
                if (response != null) {
                    // loadLines only launches a coroutine, so onSuccess runs before the refreshed
                    // lines arrive; if a load is already running, the refresh is queued.
                    loadLines()
                    onSuccess()
                } else {
                    onError("Failed to add line")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while adding line: ${e.message}", e)
                onError(e.message ?: "Unknown error")
            }
        }
    }

    /** Delete a line by line ID and reload lines */
    fun deleteLine(lineID: Int, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val response = safeApiCall {
                    workOrderLineService.deleteLine(lineID)
                }
                if (response != null) {
                    loadLines()
                    onSuccess()
                } else {
                    onError("Failed to delete line")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while deleting line: ${e.message}", e)
                onError(e.message ?: "Unknown error")
            }
        }
    }

    // Update line
    fun updateLine(line: LinesModel, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            try {
                // Unlike add and delete, this calls the service directly and reads the response
                // object, so the server's error text can be passed to onError.
                val response = workOrderLineService.updateLine(line)
                if (response.isSuccessful) {
                    // Refresh data
                    loadLines()
                    onSuccess()
                } else {
                    val errBody = response.errorBody()?.string()
                    // A non-blank error body is used as is, and a blank body falls back to the
                    // HTTP status message. For example, an empty body with the status message "Bad
                    // Request" gives "Bad Request". With no body at all the generic text is used.
                    val errMsg = errBody?.let { if (it.isBlank()) response.message() else it }
                    onError(errMsg ?: "Failed to update line")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while updating line: ${e.message}", e)
                onError(e.localizedMessage ?: "Unknown error occurred.")
            }
        }
    }

    /**
     * Both indexes must be valid, or removeAt or add throws. toIndex counts positions after the
     * removal: in [A,B,C], moving 0 to 2 gives [B,C] and then [B,C,A], with order numbers 0, 1 and
     * 2.
     */
    fun moveLine(fromIndex: Int, toIndex: Int) {
        val list = _workOrderLines.value.toMutableList()
        val item = list.removeAt(fromIndex)
        list.add(toIndex, item)

        // toMutableList copies only the list, so these order numbers are set on the same
        // LinesModel objects the previous list held.
        list.forEachIndexed { index, line ->
            line.orderNumber = index
        }
        // Assigning a new list instance makes the StateFlow emit the new order.
        _workOrderLines.value = list

        // Every line's position is sent, not only the moved one, because all indexes after the
        // move can shift.
        val orderUpdates = list.map { it.lineID to it.orderNumber }
        persistLineOrder(orderUpdates)
    }

    /**
     * Persists the new order numbers for each line to the backend.
     * Expects a list of pairs: Pair(lineID, newOrderNumber).
     */
    private fun persistLineOrder(orderUpdates: List<Pair<Int, Int>>) {
        viewModelScope.launch {
            try {
                // Create a list of LineOrderUpdateModel from the provided orderUpdates.
                val dtoList = orderUpdates.map { (lineID, orderNumber) ->
                    LineOrderUpdateModel(lineID, orderNumber)
                }

                // Call the API with the DTO list
                val response = safeApiCall {
                    workOrderLineService.updateLineOrder(dtoList)
                }
                // A failure is only logged; the local order stays as moved and is not rolled back.
                if (response == null) {
                    Log.e(logTitle, "Failed to persist order")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error persisting line order", e)
            }
        }
    }

    fun startEditing(line: LinesModel) {
        editingLine.value = line
        // Price and quantity are turned into text by formatDecimal for the editable fields.
        editPrice.value = PublicFunctions.formatDecimal(line.price)
        editQuantity.value = PublicFunctions.formatDecimal(line.quantity)
        editTaxable.value = line.taxable
        editDescription.value = line.description
    }

    fun stopEditing() {
        // Only the edited line is cleared; the edit fields keep their values until the next
        // startEditing.
        editingLine.value = null
    }
}
