/*
 * Holds the state for the work-order screens and fills it from WorkOrderService calls, each
 * launched in viewModelScope and wrapped in safeApiCall. The paged loaders and searches read
 * currentPage and pageSize and write workOrders, totalPages and the counts, while the non-paged
 * loaders write woList instead. Most calls set loading to true at the start and back to false in
 * finally, and loadWorkOrders, loadNonPagedWorkOrders and loadWorkOrdersByClientID return early
 * while it is set. The add, save, delete, status and paid calls report through onSuccess and
 * onError callbacks and change no state here. The client-scoped calls read parentID, so
 * setParentID must run before them, and changeView and setPage move the page and then reload
 * through loadWorkOrders.
 */
package com.evrevik.portal.viewmodels

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope

import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.SowModel
import com.evrevik.portal.models.ViewWorkOrder
import com.evrevik.portal.models.WorkOrderStatusModel
import com.evrevik.portal.models.WorkOrdersModel
import com.evrevik.portal.network.WorkOrderService
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.uistates.WorkOrderUiState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * workOrderService is internal, so code elsewhere in the module can call it directly.
 * userPreferences is only passed on to BaseViewModel.
 */
class WorkOrderViewModel(
    internal val workOrderService: WorkOrderService,
    userPreferences: UserPreferences
) : BaseViewModel(
    userPreferences = userPreferences
) {

    /**
     * Single work order for the detail view. It is null before loadWorkOrder finishes, and null
     * again after the server returns no record.
     */
    private val _workOrder = MutableStateFlow<ViewWorkOrder?>(null)
    val workOrder: StateFlow<ViewWorkOrder?> = _workOrder

    /**
     * Current page of rows for the paged loaders and both searches. Each of them replaces the
     * whole list, and a null response or an exception gives an empty list.
     */
    private val _workOrders = MutableStateFlow<List<WorkOrdersModel>>(emptyList())
    val workOrders: StateFlow<List<WorkOrdersModel>> = _workOrders

    /**
     * Full list from loadNonPagedWorkOrders and loadCompletedWorkOrdersByClientID, kept apart from
     * workOrders so that loading one never overwrites the other.
     */
    private val _woList = MutableStateFlow<List<WorkOrdersModel>>(emptyList())
    val woList: StateFlow<List<WorkOrdersModel>> = _woList

    /**
     * 1-based page number sent with every paged request. Being internal, it can be written from
     * elsewhere in the module without setPage's range check.
     */
    internal val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage

    /**
     * Page count derived from the server's totalCount. It starts at 1, so setPage(1) is accepted
     * before the first load.
     */
    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    /**
     * Filled only by loadWorkOrders, with that response's totalCount. It has no public StateFlow.
     */
    private val _woCount = MutableStateFlow(0)

    /**
     * Totals come from loadWorkOrders and searchWorkOrders. The client loaders set only
     * totalWoCount, from their totalCount, and leave the four status counts at their previous
     * values.
     */
    private val _totalWoCount = MutableStateFlow(0)
    val totalWoCount: StateFlow<Int> = _totalWoCount

    private val _openWoCount = MutableStateFlow(0)
    val openWoCount: StateFlow<Int> = _openWoCount

    private val _completedWoCount = MutableStateFlow(0)
    val completedWoCount: StateFlow<Int> = _completedWoCount

    private val _holdWoCount = MutableStateFlow(0)
    val holdWoCount: StateFlow<Int> = _holdWoCount

    private val _canceledWoCount = MutableStateFlow(0)
    val canceledWoCount: StateFlow<Int> = _canceledWoCount

    /**
     * This is exposed as the same MutableState, so callers can also write it. The server keeps the
     * view (changeView stores it there), so getWorkOrders sends only the page.
     */
    private val _currentWoView = mutableStateOf("AllWO")
    val currentWoView = _currentWoView

    /**
     * Column name and text for the search calls, read each time a search runs. The field starts as
     * "WoID" and the text as empty.
     */
    var searchField = mutableStateOf("WoID")
    var searchValue = mutableStateOf("")

    /**
     * Form state for the work-order editor. The update functions below replace it with a copy and
     * never change it in place.
     */
    var workOrderUiState = mutableStateOf(WorkOrderUiState())

    /**
     * Client ID for every ByClientID call. It stays empty until setParentID runs, and it is sent
     * as it stands.
     */
    internal var parentID = ""

    val logTitle: String = "WorkOrderViewModel"

    fun setParentID(id: String) {
        parentID = id
    }

    // Load Work Order
    fun loadWorkOrder(woID: Int) {
        // noResults is cleared first so that an earlier miss does not linger. A null result clears
        // the work order and sets both an error message and noResults. An exception sets only the
        // message, so a work order loaded earlier stays on show and noResults stays false.
        viewModelScope.launch {
            setLoading(true)
            setNoResults(false)
            try {
                val response = safeApiCall {
                    workOrderService.getWorkOrder(woID)
                }

                if (response != null) {
                    _workOrder.value = response
                    _errorMessage.value = null
                    setNoResults(false)
                } else {
                    _workOrder.value = null
                    _errorMessage.value = "Work order not found."
                    setNoResults(true)
                }

            } catch (e: Exception) {
                _errorMessage.value = "Error: ${e.message}"
                Log.e(logTitle, "Exception loading WO", e)
            } finally {
                setLoading(false)
            }
        }
    }

    //Load Non-Paged Work Orders
    fun loadNonPagedWorkOrders() {
        // Returns at once while another load runs, so a repeated call does not start an
        // overlapping request. The call is dropped, not queued.
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall {
                    workOrderService.getNonPagedWorkOrders() // returns WorkOrderListResponse
                }

                if (response != null) {
                    // response is non-null in this branch, but a null woList inside it still
                    // yields an empty list and noResults true.
                    _woList.value = response?.woList ?: emptyList()
                    setNoResults(response?.woList.isNullOrEmpty())
                } else {
                    _woList.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error loading non-paged work orders: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    // Load and Search Work Orders
    fun loadWorkOrders() {
        // Same early return as the non-paged loader. Because changeView and setPage reload through
        // this method, their reload is skipped if a load is still running when they call it.
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall {
                    workOrderService.getWorkOrders(currentPage.value, pageSize)
                }

                if (response != null) {
                    _workOrders.value = response.workOrders
                    // Ceiling division. With pageSize 20 and totalCount 45 this gives (45 + 19) /
                    // 20 = 3 pages. A totalCount of 0 gives 0 pages, so setPage then accepts no
                    // page at all.
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    _woCount.value = response.totalCount
                    _totalWoCount.value = response.totalWoCount
                    _openWoCount.value = response.openCount
                    _completedWoCount.value = response.completedCount
                    _holdWoCount.value = response.holdCount
                    _canceledWoCount.value = response.canceledCount
                    setNoResults(response.workOrders.isEmpty())
                } else {
                    _workOrders.value = emptyList()
                    setNoResults(true)
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Error loading work orders", e)
                _workOrders.value = emptyList()
                setNoResults(true)
            } finally {
                // Always reset loading state
                setLoading(false)
            }
        }
    }

    fun searchWorkOrders() {
        // There is no loading guard here, so a search starts even while a load runs, and whichever
        // finishes last sets workOrders. The search keeps whatever page is current unless the
        // caller resets currentPage first.
        viewModelScope.launch {
            setLoading(true)
            setNoResults(false)

            try {
                val response = safeApiCall {
                    workOrderService.searchWorkOrders(searchField.value, searchValue.value, currentPage.value, pageSize)
                }

                if (response != null) {
                    _workOrders.value = response.workOrders
                    // Same ceiling division as loadWorkOrders, using the filtered totalCount of
                    // the search.
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    _totalWoCount.value = response.totalWoCount
                    _openWoCount.value = response.openCount
                    _completedWoCount.value = response.completedCount
                    _holdWoCount.value = response.holdCount
                    _canceledWoCount.value = response.canceledCount
                    setNoResults(response.workOrders.isEmpty())
                } else {
                    _workOrders.value = emptyList()
                    setNoResults(true)
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Search error", e)
                _workOrders.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    // Clients - Load and Search Work Orders by ClientID
    fun loadWorkOrdersByClientID() {
        // Guarded like loadWorkOrders. The rows come from the client given by parentID.
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall {
                    // The client ID is the parentID set by setParentID, read on each call, so a
                    // changed client takes effect on the next load.
                    workOrderService.getWorkOrdersByClientID(parentID, currentPage.value, pageSize)
                }

                if (response != null) {
                    _workOrders.value = response.workOrders
                    // For a client the total is its own totalCount, so totalWoCount here counts
                    // that client's work orders, not all of them.
                    _totalWoCount.value = response.totalCount
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    setNoResults(response.workOrders.isEmpty())
                } else {
                    _workOrders.value = emptyList()
                    setNoResults(true)
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Error loading work orders", e)
                _workOrders.value = emptyList()
                setNoResults(true)
            } finally {
                // Always reset loading state
                setLoading(false)
            }
        }
    }

    fun searchWorkOrdersByClientID() {
        // Client version of searchWorkOrders. It has no loading guard and uses parentID together
        // with the same search field, text and page.
        viewModelScope.launch {
            setLoading(true)
            setNoResults(false)

            try {
                val response = safeApiCall {
                    workOrderService.searchWorkOrdersByClientID(parentID, searchField.value, searchValue.value, currentPage.value, pageSize)
                }

                if (response != null) {
                    _workOrders.value = response.workOrders
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    _totalWoCount.value = response.totalCount
                    setNoResults(response.workOrders.isEmpty())
                } else {
                    _workOrders.value = emptyList()
                    setNoResults(true)
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Search error", e)
                _workOrders.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    fun loadCompletedWorkOrdersByClientID() {
        // Writes woList, not the paged list. Unlike loadNonPagedWorkOrders, it also logs a null
        // response and clears the list on an exception.
        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall {
                    workOrderService.getCompletedWorkOrdersByClientID(parentID) // returns WorkOrderListResponse
                }

                if (response != null) {
                    _woList.value = response?.woList ?: emptyList()
                    setNoResults(response?.woList.isNullOrEmpty())
                } else {
                    _woList.value = emptyList()
                    setNoResults(true)
                    Log.e(logTitle, "Work order list response was null.")
                }
            } catch (e: Exception) {
                _woList.value = emptyList()
                setNoResults(true)
                Log.e(logTitle, "Error loading work order list: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    // Change Views
    fun changeView(woView: String) {
        // The local view and page change only after the server answers true. A false or null
        // result leaves both as they were and reloads nothing. The page goes back to 1 before the
        // reload, since the old page number may not exist in the new view.
        viewModelScope.launch {
            try {
                val success = safeApiCall {
                    workOrderService.changeView(woView)
                }

                if (success == true) {
                    _currentWoView.value = woView
                    _currentPage.value = 1
                    loadWorkOrders()
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Error changing view", e)
            }
        }
    }

    fun getView() {
        // Sets the local view at once from the server's value and then passes it to changeView.
        // changeView stores it on the server again and, on success, resets to page 1 and reloads,
        // so this call both restores the saved view and loads its first page.
        viewModelScope.launch {
            try {
                val view = safeApiCall {
                    workOrderService.getView()
                }

                if (view != null) {
                    _currentWoView.value = view
                    changeView(view)
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Error fetching view", e)
            }
        }
    }

    fun addWorkOrder(
        model: WorkOrdersModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    workOrderService.addWorkOrder(model)
                }
                // Success needs both a response and its success flag. A failed response hands its
                // own message to onError, and a null response hands the fixed text instead.
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    val msg = response?.message ?: "Failed to add work order."
                    Log.e(logTitle, msg)
                    onError(msg)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while adding work order", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    fun addWorkOrderFromQuote(
        quoteID: Int,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    workOrderService.addWorkOrderFromQuote(quoteID)
                }
                // Same success rule as addWorkOrder. The only input is the quote ID, and the
                // server builds the work order from it.
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    val msg = response?.message ?: "Failed to add work order from quote."
                    Log.e(logTitle, msg)
                    onError(msg)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while adding work order from quote", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    fun saveWorkOrder(
        model: WorkOrdersModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall {
                    workOrderService.saveWorkOrder(model)
                }

                // On failure, onError always gets the fixed text naming woID. The server's
                // message, when there is one, goes only to the log.
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    val msg = response?.message ?: "Failed to save work order ${model.woID}."
                    Log.e(logTitle, msg)
                    onError("Failed to save work order ${model.woID}.")
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving work order ${model.woID}", e)
                onError(e.message ?: "Unknown exception")

            } finally {
                setLoading(false)
            }
        }
    }

    fun saveSow(
        model: SowModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall {
                    workOrderService.saveSow(model)
                }

                // The SOW is named by its parentID in every message. As in saveWorkOrder, onError
                // gets the fixed text and the server message is only logged.
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    val msg = response?.message ?: "Failed to save work order ${model.parentID}."
                    Log.e(logTitle, msg)
                    onError("Failed to save work order ${model.parentID}.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving work order ${model.parentID}", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    fun deleteWorkOrder(
        woID: Int,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall {
                    workOrderService.deleteWorkOrder(woID)
                }

                // What follows a delete is left to the callback. No list is reloaded here.
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    val msg = response?.message ?: "Failed to delete work order."
                    Log.e(logTitle, msg)
                    onError("Failed to delete work order.")
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Exception while deleting work order", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    fun saveStatus(
        model: WorkOrderStatusModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall {
                    workOrderService.saveStatus(model)
                }

                // The status model carries the woID used in the messages. As with the other saves,
                // onError gets the fixed text on failure.
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    val msg = response?.message ?: "Failed to save work order ${model.woID} status."
                    Log.e(logTitle, msg)
                    onError("Failed to save work order ${model.woID} status.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving work order ${model.woID} status", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    fun markPaid(
        woID: Int,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall {
                    workOrderService.markPaid(woID)
                }

                // On success the server message reaches onSuccess. Any failure reports the fixed
                // paid-status text to onError.
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    val msg = response?.message ?: "Work order ${woID} paid status changed successfully."
                    Log.e(logTitle, msg)
                    onError("Failed to change work order ${woID} paid status.")
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Exception while changing work order ${woID} paid status", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    fun markUnpaid(
        woID: Int,
        deletePayments: Boolean,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall {
                    // deletePayments is passed to the service together with the ID.
                    workOrderService.markUnpaid(woID, deletePayments)
                }

                // Same reporting as markPaid: the server message on success, and the fixed
                // paid-status text to onError on any failure.
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    val msg = response?.message ?: "Work order ${woID} paid status changed successfully."
                    Log.e(logTitle, msg)
                    onError("Failed to change work order ${woID} paid status.")
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Exception while changing work order ${woID} paid status", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    // PDF Download
    fun downloadPdfToUri(context: Context, woID: Int, uri: Uri) {
        viewModelScope.launch {
            try {
                // The service is called directly rather than through safeApiCall, so a network
                // error lands in the catch below and becomes an error toast. No loading state is
                // set for the download.
                val response = workOrderService.downloadWorkOrderPdf(woID)
                if (response.isSuccessful) {
                    // The copy runs on Dispatchers.IO so the main thread is not blocked, and use
                    // closes both streams. openOutputStream returns null when the destination
                    // cannot be opened; use is then skipped and copied is null. Otherwise copied
                    // is the byte count from copyTo, which is non-null even for an empty body.
                    response.body()?.let { body ->
                        val copied = withContext(Dispatchers.IO) { context.contentResolver.openOutputStream(uri)?.use { output ->
                            body.byteStream().use { input ->
                                input.copyTo(output)
                            }
                        } }
                        if (copied != null) {
                            showToast("PDF saved!", ToastType.Success)
                        } else {
                            showToast("Could not open the destination file.", ToastType.Error)
                        }
                    } ?: showToast("Empty file response.", ToastType.Warning)
                } else {
                    // Shows the HTTP status code, for example "Failed: 404".
                    showToast("Failed: ${response.code()}", ToastType.Error)
                }
            } catch (e: Exception) {
                showToast("Error: ${e.localizedMessage ?: "Unknown error"}", ToastType.Error)
                Log.e(logTitle, "Error downloading PDF", e)
            }
        }
    }

    // Page Handling
    fun setPage(page: Int) {
        // Pages outside 1..totalPages are ignored without a reload. The reload always uses
        // loadWorkOrders, never a search or client loader.
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            loadWorkOrders()
        }
    }

    // UI Functions
    fun updateType(type: String) {
        // Each updater copies the whole state with one field changed. Assigning a new object to
        // the MutableState is what lets Compose readers see the edit.
        workOrderUiState.value = workOrderUiState.value.copy(type = type)
    }

    fun updateCompanyName(companyName: String) {
        workOrderUiState.value = workOrderUiState.value.copy(companyName = companyName)
    }

    fun updateFirstName(firstName: String) {
        workOrderUiState.value = workOrderUiState.value.copy(firstName = firstName)
    }

    fun updateLastName(lastName: String) {
        workOrderUiState.value = workOrderUiState.value.copy(lastName = lastName)
    }

    fun updateAddress1(address1: String) {
        workOrderUiState.value = workOrderUiState.value.copy(address1 = address1)
    }

    fun updateAddress2(address2: String) {
        workOrderUiState.value = workOrderUiState.value.copy(address2 = address2)
    }

    fun updateCity(city: String) {
        workOrderUiState.value = workOrderUiState.value.copy(city = city)
    }

    fun updateState(state: String) {
        workOrderUiState.value = workOrderUiState.value.copy(state = state)
    }

    fun updateZip(zip: String) {
        workOrderUiState.value = workOrderUiState.value.copy(zip = zip)
    }

    fun updateEmail(email: String) {
        workOrderUiState.value = workOrderUiState.value.copy(email = email)
    }

    fun updateNotes(notes: String) {
        workOrderUiState.value = workOrderUiState.value.copy(notes = notes)
    }

    fun updateWoType(woType: String) {
        workOrderUiState.value = workOrderUiState.value.copy(woType = woType)
    }

    fun updateTicket(ticket: String) {
        workOrderUiState.value = workOrderUiState.value.copy(ticket = ticket)
    }

    fun updateEmailCopy(emailCopy: Boolean) {
        // emailCopy is the only Boolean set here. The other updaters store text as given, with no
        // trimming or checks.
        workOrderUiState.value = workOrderUiState.value.copy(emailCopy = emailCopy)
    }
}
