/*
 * Keeps a quote's lines and money totals as observable state, loads them from QuoteLineService for
 * the stored parent ID and current user, and holds the fields for editing one line. setParentID
 * must be called before loadLines, since the ID otherwise stays 0. Add, delete and update go to
 * the server first, then call loadLines to refresh. Reordering changes the local list at once and
 * sends the new order to the server in the background. Overlapping loads are limited by the
 * inherited loading flag together with reloadPending.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.LineOrderUpdateModel
import com.evrevik.portal.models.LinesModel
import com.evrevik.portal.network.QuoteLineService
import com.evrevik.portal.network.TokenManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class QuoteLinesViewModel(private val quoteLineService: QuoteLineService) : BaseViewModel() {

    // The parent quote ID to load lines for
    private var parentID: Int = 0

    /**
     * Set when loadLines is called while a load is running, and cleared in that load's finally
     * block, so any number of calls during one load lead to a single extra reload.
     */
    private var reloadPending = false

    // List of quote lines from the server
    private val _quoteLines = MutableStateFlow<List<LinesModel>>(emptyList())
    val quoteLines: StateFlow<List<LinesModel>> = _quoteLines

    // Financial fields
    private val _subTotal = MutableStateFlow(0.0)
    val subTotal: StateFlow<Double> = _subTotal

    private val _tax = MutableStateFlow(0.0)
    val tax: StateFlow<Double> = _tax

    private val _grandTotal = MutableStateFlow(0.0)
    val grandTotal: StateFlow<Double> = _grandTotal

    // Editing state fields (remain observable via Compose state)
    val editPrice = mutableStateOf("")
    val editQuantity = mutableStateOf("")
    val editTaxable = mutableStateOf(false)
    val editDescription = mutableStateOf("")
    val editAuthor = mutableStateOf("")

    // Currently editing line (if any)
    val editingLine = mutableStateOf<LinesModel?>(null)

    val logTitle = "QuoteLinesViewModel"

    /**
     * Only stores the ID and does not load anything; call loadLines afterwards.
     */
    fun setParentID(id: Int) {
        parentID = id
    }

    /**
     * Loads lines and financial summary for the quote and updates the state flows.
     */
    fun loadLines() {
        // A call made while a load is running is queued and runs once that load finishes.
        if(loading.value) {
            reloadPending = true
            return
        }

        viewModelScope.launch {
            setLoading(true)
            try {
                // Retrieve the current userId for the API request.
                val currentUserId = TokenManager.getUserId() ?: 0

                // Call the service through safeApiCall.
                val response = safeApiCall { quoteLineService.getLines(parentID, currentUserId) }

                // A null result from safeApiCall counts as failure and gets the same reset as the
                // exception path: empty list, zero totals and noResults set to true.
                if (response != null) {
                    _quoteLines.value = response.lines
                    _subTotal.value = response.subTotal
                    _tax.value = response.tax
                    _grandTotal.value = response.total
                    setNoResults(response.lines.isEmpty())
                } else {
                    _quoteLines.value = emptyList()
                    _subTotal.value = 0.0
                    _tax.value = 0.0
                    _grandTotal.value = 0.0
                    setNoResults(true)
                }
            } catch (ex: Exception) {
                Log.e(logTitle, "Exception occurred: ${ex.message}", ex)
                _quoteLines.value = emptyList()
                _subTotal.value = 0.0
                _tax.value = 0.0
                _grandTotal.value = 0.0
                setNoResults(true)
            } finally {
                // Loading is cleared before the pending check, so the follow-up loadLines call
                // passes the guard instead of being queued again.
                setLoading(false)
                if (reloadPending) {
                    reloadPending = false
                    loadLines()
                }
            }
        }
    }

    /**
     * Adds a new line to the quote and reloads the list.
     */
    fun addLine(
        line: LinesModel,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val response = safeApiCall { quoteLineService.addLine(line) }
                if (response != null) {
                    // loadLines starts its own coroutine and returns, so onSuccess runs before the
                    // refreshed lines arrive; if a load is already running, the refresh is queued.
                    loadLines() // Refresh
                    onSuccess()
                } else {
                    onError("Failed to add line")
                }
            } catch (ex: Exception) {
                Log.e(logTitle, "Exception while adding line: ${ex.message}", ex)
                onError(ex.message ?: "Unknown error")
            }
        }
    }

    /**
     * Deletes a line from the quote and reloads the list.
     */
    fun deleteLine(
        lineID: Int,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val response = safeApiCall { quoteLineService.deleteLine(lineID) }
                if (response != null) {
                    loadLines()
                    onSuccess()
                } else {
                    onError("Failed to delete line")
                }
            } catch (ex: Exception) {
                Log.e(logTitle, "Exception while deleting line: ${ex.message}", ex)
                onError(ex.message ?: "Unknown error")
            }
        }
    }

    /**
     * Updates an existing line from the quote and reloads the list.
     */
    fun updateLine(line: LinesModel, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            try {
                // This call does not go through safeApiCall and reads the raw response, so HTTP
                // errors end up in the else branch and thrown errors in the catch.
                val response = quoteLineService.updateLine(line)

                if (response.isSuccessful) {
                    loadLines()
                    onSuccess()
                } else {
                    // Uses the error body text if it is not blank, otherwise the HTTP status
                    // message; if there is no error body, it uses the fixed fallback text.
                    val errorMessage = response.errorBody()?.string()?.ifBlank {
                        response.message()
                    } ?: "Failed to update line"
                    onError(errorMessage)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while updating line: ${e.message}", e)
                onError(e.localizedMessage ?: "Unknown error occurred.")
            }
        }
    }

    /**
     * toIndex counts in the list after removal; for [A, B, C], moving 0 to 2 gives [B, C] and then
     * [B, C, A]. An index out of range throws before any state changes.
     */
    fun moveLine(fromIndex: Int, toIndex: Int) {
        val currentList = _quoteLines.value.toMutableList()
        val movedItem = currentList.removeAt(fromIndex)
        currentList.add(toIndex, movedItem)

        // Update orderNumber to match the new order
        currentList.forEachIndexed { index, line ->
            line.orderNumber = index
        }

        // The copied list holds the same LinesModel objects, so the orderNumber changes above also
        // show up in objects still held elsewhere; lines are numbered from 0.
        _quoteLines.value = currentList

        // The order of every line is sent, not just the moved one.
        val orderUpdates = _quoteLines.value.map { it.lineID to it.orderNumber }
        persistLineOrder(orderUpdates)
    }

    private fun persistLineOrder(orderUpdates: List<Pair<Int, Int>>) {
        viewModelScope.launch {
            try {
                val requestBody = orderUpdates.map { (id, order) ->
                    LineOrderUpdateModel(id, order)
                }

                val response = safeApiCall {
                    quoteLineService.updateLineOrder(requestBody)
                }

                // Failures are only logged, and the local order is not rolled back, so the screen
                // can differ from the server until the next load.
                if (response == null) {
                    Log.e(logTitle, "Failed to persist order")
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Error persisting line order", e)
            }
        }
    }

    /**
     * Starts editing a line, populating edit fields.
     */
    fun startEditing(line: LinesModel) {
        editingLine.value = line
        // Price and quantity are turned into text for the edit fields with formatDecimal.
        editPrice.value = PublicFunctions.formatDecimal(line.price)
        editQuantity.value = PublicFunctions.formatDecimal(line.quantity)
        editTaxable.value = line.taxable
        editDescription.value = line.description
    }

    /**
     * Stops editing a line.
     */
    fun stopEditing() {
        // Only the editing line is cleared; the edit field values stay until the next startEditing
        // overwrites them.
        editingLine.value = null
    }
}
