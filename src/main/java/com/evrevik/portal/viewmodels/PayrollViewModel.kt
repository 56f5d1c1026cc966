/*
 * Holds the state behind a payroll calendar and editor screen, and makes every server call through
 * PayrollService inside viewModelScope. The payroll list lives in a StateFlow. The editor record,
 * selected date, dialog flags and pending delete live in Compose State, and PayrollUiState keeps
 * the editable form with hours as text. Each network method turns on BaseViewModel's loading flag
 * and clears it in finally. Mark paid, mark unpaid and delete change the list before the call and
 * restore a snapshot if it fails. Results reach the caller through onSuccess and onError
 * callbacks, not through state.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.PayrollModel
import com.evrevik.portal.models.UserListModel
import com.evrevik.portal.network.PayrollService
import com.evrevik.portal.uistates.PayrollUiState
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * userPreferences is only handed to BaseViewModel and is not kept as a field here.
 */
class PayrollViewModel(
    private val payrollService: PayrollService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences) {

    // For holding a single payroll item (editor)
    private val _currentPayrollEvent = mutableStateOf<PayrollModel?>(null)
    /**
     * Filled by getPayroll, and set back to null when that fetch returns nothing or throws.
     */
    val currentPayrollEvent: State<PayrollModel?> = _currentPayrollEvent

    // List of all payroll items
    private val _payrollEvents = MutableStateFlow<List<PayrollModel>>(emptyList())
    /**
     * Always replaced with a new list, never mutated in place, so collectors see each change,
     * including optimistic edits made before the server answers.
     */
    val payrollEvents: StateFlow<List<PayrollModel>> = _payrollEvents

    // Selected date for event dialog
    private val _selectedDate = mutableStateOf<LocalDate?>(null)
    val selectedDate: State<LocalDate?> = _selectedDate

    private val _showEventDialog = mutableStateOf(false)
    val showEventDialog: State<Boolean> = _showEventDialog

    // For delete confirmation
    private val _itemToDelete = mutableStateOf<PayrollModel?>(null)
    val itemToDelete: State<PayrollModel?> = _itemToDelete

    private val _showDeleteDialog = mutableStateOf(false)
    val showDeleteDialog: State<Boolean> = _showDeleteDialog

    /**
     * A latch: triggerDismissDialog sets it to true and only resetDismissDialog clears it, so the
     * UI has to reset it after reacting.
     */
    private val _shouldDismissEventDialog = MutableStateFlow(false)
    val shouldDismissEventDialog: StateFlow<Boolean> = _shouldDismissEventDialog

    private val _userList = MutableStateFlow<List<UserListModel>>(emptyList())
    val userList: StateFlow<List<UserListModel>> = _userList

    /**
     * Each update function replaces the whole value with a copy rather than editing fields in
     * place.
     */
    var payrollUiState: MutableState<PayrollUiState> = mutableStateOf(PayrollUiState())

    val logTitle = "PayrollViewModel"

    // Load all payroll events
    fun loadPayroll(afterLoad: (() -> Unit)? = null) {
        // The loading flag is shared by every method here, so this load is skipped, and afterLoad
        // is not called, while any other call such as markPaid is still running.
        if (loading.value) return
        viewModelScope.launch {
            setLoading(true)
            try {
                val result = safeApiCall { payrollService.getPayroll() }
                // A null result from safeApiCall counts as no data: the list is emptied and the
                // no-results flag is set.
                if(result != null) {
                    _payrollEvents.value = result.payrollEvents
                    setNoResults(result.payrollEvents.isEmpty())
                }
                else {
                    _payrollEvents.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                // On an exception the list and the no-results flag keep their previous values.
                Log.e(logTitle, "Error loading payroll items: ${e.message}", e)
            } finally {
                // This runs after failures too. If the selected day no longer has items, for
                // example after its last entry was deleted, remaining is empty and the dialog is
                // told to close. Every payDate must be in yyyy-MM-dd form for the parse to
                // succeed.
                setLoading(false)
                // Dismiss the dialog if no items remain for the selected date
                _selectedDate.value?.let { selected ->
                    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
                    // Check if there are any payroll items left for the selected date
                    val remaining = _payrollEvents.value.filter { item ->
                        LocalDate.parse(item.payDate, formatter) == selected
                    }
                    if (remaining.isEmpty()) {
                        triggerDismissDialog()
                    }
                }
                // Called last, after loading is cleared and the dismiss check is done, whether or
                // not the fetch succeeded.
                afterLoad?.invoke()
            }
        }
    }

    // Load a single payroll item by ID
    fun getPayroll(payrollID: Int) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val result = safeApiCall { payrollService.getPayroll(payrollID) }
                if (result != null) {
                    _currentPayrollEvent.value = result
                    // Replaces the whole form state from the fetched record, so any edits not yet
                    // saved are discarded.
                    payrollUiState.value = PayrollUiState(
                        payrollID = result.payrollID,
                        parentID = result.parentID,
                        firstName = result.firstName,
                        lastName = result.lastName,
                        amount = result.amount,
                        payDate = result.payDate,
                        startDate = result.startDate,
                        endDate = result.endDate,
                        paid = result.paid,
                        hours = if (result.hours != null && result.hours > 0) {
                            // Whole numbers drop the decimal part, so 8.0 becomes "8" while 7.5
                            // stays "7.5". Null, zero or negative hours become "". The overtime
                            // hours below follow the same rule.
                            if (result.hours % 1.0 == 0.0) result.hours.toInt().toString()
                            else result.hours.toString()
                        } else "",
                        otHours = if (result.otHours != null && result.otHours > 0) {
                            if (result.otHours % 1.0 == 0.0) result.otHours.toInt().toString()
                            else result.otHours.toString()
                        } else ""
                    )
                } else {
                    // Only the editor record is cleared; payrollUiState keeps whatever it held
                    // before.
                    _currentPayrollEvent.value = null
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error fetching payroll id $payrollID: ${e.message}", e)
                _currentPayrollEvent.value = null
            } finally {
                setLoading(false)
            }
        }
    }

    // UI events
    fun selectDate(date: LocalDate) {
        // Opens the event dialog for the tapped day. That date is then what loadPayroll checks
        // when it decides whether to close the dialog.
        _selectedDate.value = date
        _showEventDialog.value = true
    }

    fun dismissDialog() {
        _showEventDialog.value = false
    }

    fun markPaid(payrollID: Int, onSuccess: (String?) -> Unit, onError: (String?) -> Unit) {
        viewModelScope.launch {
            setLoading(true)

            // Optimistic UI update
            val previousEvents = _payrollEvents.value
            // The snapshot taken just above is what gets restored if the server refuses the change
            // or the call throws.
            _payrollEvents.value = _payrollEvents.value.map { item ->
                if (item.payrollID == payrollID) {
                    item.copy(paid = true)
                } else {
                    item
                }
            }

            try {
                val response = safeApiCall { payrollService.markPaid(payrollID) }
                // Counts as success only when a response exists and its success field is true. A
                // null response takes the failure path.
                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    Log.e(logTitle, response?.message ?: "Failed to mark as paid.")
                    _payrollEvents.value = previousEvents
                    // The caller gets fixed text; the server's own message is only logged.
                    onError("Failed to mark as paid.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while marking as paid", e)
                _payrollEvents.value = previousEvents
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Mirrors markPaid, but sets paid to false and restores the same kind of snapshot on failure.
     */
    fun markUnpaid(payrollID: Int, onSuccess: (String?) -> Unit, onError: (String?) -> Unit) {
        viewModelScope.launch {
            setLoading(true)

            // Optimistic UI update
            val previousEvents = _payrollEvents.value
            _payrollEvents.value = _payrollEvents.value.map { item ->
                if (item.payrollID == payrollID) {
                    item.copy(paid = false)
                } else {
                    item
                }
            }

            try {
                val response = safeApiCall { payrollService.markUnpaid(payrollID) }
                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    Log.e(logTitle, response?.message ?: "Failed to mark as unpaid.")
                    _payrollEvents.value = previousEvents
                    onError("Failed to mark as unpaid.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while marking as unpaid", e)
                _payrollEvents.value = previousEvents
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Does not touch payrollEvents, so a new item appears in the list only after loadPayroll runs
     * again.
     */
    fun addPayroll(
        model: PayrollModel,
        onSuccess: (String?) -> Unit,
        onError: (String?) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { payrollService.addPayroll(model) }
                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    val errorMessage = response?.message ?: "Failed to add payroll."
                    Log.e(logTitle, errorMessage)
                    // Unlike save and delete, this passes the server's message on to onError when
                    // one is present.
                    onError(errorMessage)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while adding payroll", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Like addPayroll, this leaves the list as it is; only a reload shows the saved values.
     */
    fun savePayroll(
        model: PayrollModel,
        onSuccess: (String?) -> Unit,
        onError: (String?) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { payrollService.savePayroll(model) }
                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    Log.e(logTitle, response?.message ?: "Failed to save payroll.")
                    onError("Failed to save payroll.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving payroll", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    fun deletePayroll(
        payrollID: Int,
        onSuccess: (String?) -> Unit,
        onError: (String?) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)

            // Optimistic UI update
            val previousEvents = _payrollEvents.value
            // filterNot removes every item that has this payrollID, not just the first one.
            _payrollEvents.value = _payrollEvents.value.filterNot { it.payrollID == payrollID }

            try {
                val response = safeApiCall { payrollService.deletePayroll(payrollID) }
                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    val errorMsg = response?.message ?: "Failed to delete payroll."
                    Log.e(logTitle, errorMsg)
                    _payrollEvents.value = previousEvents
                    onError("Failed to delete payroll.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while deleting payroll", e)
                _payrollEvents.value = previousEvents
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Kept apart from showDeleteDialog, and deletePayroll clears neither one, so the UI sets and
     * resets both.
     */
    fun setItemToDelete(item: PayrollModel?) {
        _itemToDelete.value = item
    }

    fun setShowDeleteDialog(show: Boolean) {
        _showDeleteDialog.value = show
    }

    fun triggerDismissDialog() {
        Log.d("PayrollViewModel", "triggerDismissDialog() called")
        // A StateFlow does not emit a value equal to its current one, so a second trigger before
        // resetDismissDialog produces no new emission.
        _shouldDismissEventDialog.value = true
    }
    fun resetDismissDialog() { _shouldDismissEventDialog.value = false }

    fun getUserList() {
        viewModelScope.launch {
            setLoading(true)
            try {
                // Calls the service directly instead of through safeApiCall and checks the HTTP
                // response itself. A failed response or an empty body leaves the current user list
                // as it is.
                val response = payrollService.getUserList()
                if (response.isSuccessful && response.body() != null) {
                    _userList.value = response.body()!!.users
                } else {
                    Log.w(logTitle, "Failed to load users: ${response.message()}")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error loading user list: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    fun updateParentID(parentID: Int) {
        // Edits only the form state; nothing reaches the server until the form is passed to
        // addPayroll or savePayroll.
        payrollUiState.value = payrollUiState.value.copy(parentID = parentID)
    }

    /**
     * Stores the raw text as typed, in the same form getPayroll produces, for example "7.5" or "".
     */
    fun updateHours(hours: String) {
        payrollUiState.value = payrollUiState.value.copy(hours = hours)
    }
    fun updateOtHours(otHours: String) {
        payrollUiState.value = payrollUiState.value.copy(otHours = otHours)
    }
    fun updatePayDate(payDate: String) {
        payrollUiState.value = payrollUiState.value.copy(payDate = payDate)
    }
    fun updateStartDate(startDate: String) {
        payrollUiState.value = payrollUiState.value.copy(startDate = startDate)
    }

    fun updatePaid(paid: Boolean) {
        payrollUiState.value = payrollUiState.value.copy(paid = paid)
    }
}
