/*
 * Drives the payments screens: it keeps the filter, sort and paging settings, loads payment lists
 * and single payments through PaymentService, sends add, save and delete requests, and exports
 * filtered lists as file bytes. Each network method starts a coroutine in viewModelScope and wraps
 * the call in setLoading(true) and setLoading(false). Results go into StateFlows or Compose state
 * that the UI observes. The filter and sort fields are read each time a load or export runs, so
 * change them before calling. setPage only accepts pages within totalPages, and only the load
 * methods update totalPages.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.PaymentsModel
import com.evrevik.portal.network.PaymentService
import com.evrevik.portal.uistates.PaymentUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PaymentsViewModel(
    private val paymentService: PaymentService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences) {
    // Currently selected payment
    private val _currentPayment = mutableStateOf<PaymentsModel?>(null)
    /**
     * Set only by getPayment. It becomes null when that call returns null or throws, so the UI can
     * tell that no payment was loaded.
     */
    val currentPayment: State<PaymentsModel?> = _currentPayment

    // Paged payment list
    private val _payments = MutableStateFlow<List<PaymentsModel>>(emptyList())
    /**
     * Replaced with each page's results. It is cleared to an empty list when a load returns null
     * or throws.
     */
    val payments: StateFlow<List<PaymentsModel>> = _payments


    // Paging state
    private val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage

    /**
     * Starts at 1 so that page 1 passes setPage's check before the first load. After a load that
     * reports totalCount 0, this becomes 0. The range 1..0 is then empty, so setPage rejects every
     * page.
     */
    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> = _totalCount

    /**
     * Only loadPaymentsByUserID writes this, so it keeps its last value after a plain
     * loadPayments.
     */
    private val _balance = MutableStateFlow(0.0)
    val balance: StateFlow<Double> = _balance

    // Filter and sort settings used for loading and exporting
    var userID = mutableStateOf("")
    /**
     * The load methods send an empty string as it is, while the export methods turn an empty value
     * into null.
     */
    var typeFilter = mutableStateOf("")

    var searchValue = mutableStateOf("")
    /**
     * Month and year use 0 to mean no filter. Every call turns 0 or a negative value into null
     * with takeIf.
     */
    var month = mutableIntStateOf(0)
    var year = mutableIntStateOf(0)
    /**
     * Defaults sort the list by Date in descending order. Both strings are sent to the service
     * unchanged.
     */
    var sortBy = mutableStateOf("Date")
    var sortDir = mutableStateOf("DESC")


    /**
     * The export methods take their own exportOption parameter and do not read this field.
     */
    var exportOption = mutableStateOf("csv")

    /**
     * Form state for the edit screen. getPayment fills it, and the update functions below change
     * one field at a time.
     */
    var paymentUiState = mutableStateOf(PaymentUiState())

    val logTitle = "PaymentsViewModel"

    /**
     * Only writes userID. No method in this class reads userID.
     */
    fun setParentID(id: String) {
        userID.value = id
    }

    /**
     * A page outside 1..totalPages is ignored without a reload. An accepted page always reloads
     * through loadPayments, never through loadPaymentsByUserID.
     */
    fun setPage(page: Int) {
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            loadPayments()
        }
    }

    /**
     * Returns at once while any operation has loading set, including add, save, delete and export.
     * A call made then is dropped and is not queued.
     */
    fun loadPayments() {
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)
            Log.d(logTitle, "Loading paged payments...")
            try {
                // A null response from safeApiCall takes the else branch. An exception thrown
                // inside the call falls through to the catch below.
                val response = safeApiCall {
                    paymentService.getPayments(
                        typeFilter = typeFilter.value,
                        value = searchValue.value,
                        month = month.intValue.takeIf { it > 0 },
                        year = year.intValue.takeIf { it > 0 },
                        sortBy = sortBy.value,
                        sortDir = sortDir.value,
                        page = _currentPage.value,
                        pageSize = pageSize
                    )
                }

                if (response != null) {
                    _payments.value = response.payments
                    // Integer ceiling division. For example, totalCount 45 with pageSize 20 gives
                    // (45 + 19) / 20 = 3 pages, and totalCount 40 gives 59 / 20 = 2 pages.
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    _totalCount.value = response.totalCount


                    // An empty page counts as no results even when totalCount is above 0, for
                    // example a page past the end.
                    setNoResults(response.payments.isEmpty())

                    Log.d(logTitle, "Loaded payments: ${response.totalCount}")
                } else {
                    // totalPages and totalCount keep their previous values here, so the pager can
                    // still show counts from an earlier load.
                    _payments.value = emptyList()
                    setNoResults(true)

                    Log.e(logTitle, "API returned null when loading paged payments.")
                }

            } catch (e: Exception) {
                _payments.value = emptyList()
                setNoResults(true)

                Log.e(logTitle, "Exception loading paged payments: ${e.message}", e)
            } finally {
                // Runs on every path. Without it, a failed call would leave loading set, and the
                // guard at the top would then block all later loads.
                setLoading(false)
            }

        }
    }

    /**
     * Same flow as loadPayments, but filtered to clientID, and it also updates balance from the
     * response.
     */
    fun loadPaymentsByUserID(clientID: String) {
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)
            Log.d(logTitle, "Loading paged payments...")
            try {
                val response = safeApiCall {
                    paymentService.getPaymentsByUserID(
                        clientID = clientID,
                        typeFilter = typeFilter.value,
                        value = searchValue.value,
                        month = month.intValue.takeIf { it > 0 },
                        year = year.intValue.takeIf { it > 0 },
                        sortBy = sortBy.value,
                        sortDir = sortDir.value,
                        page = _currentPage.value,
                        pageSize = pageSize
                    )
                }

                if (response != null) {
                    _payments.value = response.payments
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    _totalCount.value = response.totalCount
                    _balance.value = response.balance
                    setNoResults(response.payments.isEmpty())

                    Log.d(logTitle, "Loaded payments: ${response.totalCount}")
                } else {
                    _payments.value = emptyList()
                    setNoResults(true)

                    Log.e(logTitle, "API returned null when loading paged payments.")
                }

            } catch (e: Exception) {
                _payments.value = emptyList()
                setNoResults(true)

                Log.e(logTitle, "Exception loading paged payments: ${e.message}", e)
            } finally {
                setLoading(false)
            }

        }
    }

    /**
     * Has no loading guard, so it runs even while a list load is in progress. If it fails,
     * currentPayment becomes null but paymentUiState keeps its earlier contents.
     */
    fun getPayment(paymentID: Int) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    paymentService.getPayment(paymentID)
                }

                if (response != null) {
                    // Stores the amount as its absolute value, so a payment of -150.0 shows as
                    // 150.0 in the form. A null description becomes an empty string.
                    _currentPayment.value = response

                    // Update paymentUiState with the configured Payment details
                    paymentUiState.value = PaymentUiState(
                        paymentID = response.paymentID,
                        parentID = response.parentID,
                        type = response.type,
                        description = response.description.orEmpty(),
                        woRefID = response.woRefID,
                        paymentDate = response.paymentDate,
                        amount = kotlin.math.abs(response.amount),
                        checkNumber = response.checkNumber
                    )


                } else {
                    _currentPayment.value = null
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Error fetching payment $paymentID: ${e.message}", e)
                _currentPayment.value = null
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Only success == true counts as success. Both a null response and a false flag go to onError,
     * using the server message when there is one.
     */
    fun addPayment(
        model: PaymentsModel,
        onSuccess: (message: String) -> Unit,
        onError: (message: String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { paymentService.addPayment(model) }

                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    (response?.message ?: "Failed to add payment.").let {
                        Log.e(logTitle, it)
                        onError(it)
                    }
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while adding payment", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    fun savePayment(
        model: PaymentsModel,
        onSuccess: (message: String) -> Unit,
        onError: (message: String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { paymentService.savePayment(model) }

                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    (response?.message ?: "Failed to save payment ${model.paymentID}.").let {
                        Log.e(logTitle, it)
                        onError("Failed to save payment ${model.paymentID}.")
                    }
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving payment ${model.paymentID}", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }


    fun deletePayment(
        paymentID: Int,
        onSuccess: (message: String) -> Unit,
        onError: (message: String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { paymentService.deletePayment(paymentID) }

                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    (response?.message ?: "Failed to delete payment.").let {
                        Log.e(logTitle, it)
                        onError("Failed to delete payment.")
                    }
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while deleting payment", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Calls the service directly, without safeApiCall, and checks the HTTP result itself. Unlike
     * loadPayments, it sends null for an empty type or search filter.
     */
    fun exportPayments(
        exportOption: String,
        userID: Int,
        onSuccess: (ByteArray, String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val type = typeFilter.value.takeIf { it.isNotEmpty() }
                val search = searchValue.value.takeIf { it.isNotEmpty() }
                val monthValue = month.intValue.takeIf { it > 0 }
                val yearValue = year.intValue.takeIf { it > 0 }
                val sortByValue = sortBy.value
                val sortDirValue = sortDir.value

                val response = paymentService.exportPayments(
                    userID,
                    exportOption,
                    type,
                    search,
                    monthValue,
                    yearValue,
                    sortByValue,
                    sortDirValue
                )

                if (response.isSuccessful) {
                    // Reads the whole response body into memory as a byte array. A null body
                    // counts as an empty file.
                    val fileBytes = response.body()?.bytes()
                    if (fileBytes != null) {
                        // The match ignores case, so "Excel" gives ".xlsx". Any other option, such
                        // as "json", gives ".dat". The extension passed to onSuccess includes the
                        // leading dot.
                        val ext = when (exportOption.lowercase()) {
                            "csv" -> ".csv"
                            "pdf" -> ".pdf"
                            "excel" -> ".xlsx"
                            else -> ".dat"
                        }
                        onSuccess(fileBytes, ext)
                    } else {
                        onError("Export failed: empty file response.")
                    }
                } else {
                    // The raw text of the error body is passed on as the message. "Export failed."
                    // is used only when there is no error body.
                    onError(response.errorBody()?.string() ?: "Export failed.")
                }
            } catch (e: Exception) {
                // Any exception, including one from reading the body, is caught here. It is
                // reported with the prefix "Unexpected error:".
                onError("Unexpected error: ${e.localizedMessage ?: "Unknown error"}")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Same flow as exportPayments, but filtered by a String clientID instead of an Int userID.
     */
    fun exportPaymentsByClientID(
        exportOption: String,
        clientID: String,
        onSuccess: (ByteArray, String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val type = typeFilter.value.takeIf { it.isNotEmpty() }
                val search = searchValue.value.takeIf { it.isNotEmpty() }
                val monthValue = month.intValue.takeIf { it > 0 }
                val yearValue = year.intValue.takeIf { it > 0 }
                val sortByValue = sortBy.value
                val sortDirValue = sortDir.value

                val response = paymentService.exportPaymentsByClientID(
                    clientID,
                    exportOption,
                    type,
                    search,
                    monthValue,
                    yearValue,
                    sortByValue,
                    sortDirValue
                )

                if (response.isSuccessful) {
                    val fileBytes = response.body()?.bytes()
                    if (fileBytes != null) {
                        val ext = when (exportOption.lowercase()) {
                            "csv" -> ".csv"
                            "pdf" -> ".pdf"
                            "excel" -> ".xlsx"
                            else -> ".dat"
                        }
                        onSuccess(fileBytes, ext)
                    } else {
                        onError("Export failed: empty file response.")
                    }
                } else {
                    onError(response.errorBody()?.string() ?: "Export failed.")
                }
            } catch (e: Exception) {
                onError("Unexpected error: ${e.localizedMessage ?: "Unknown error"}")
            } finally {
                setLoading(false)
            }
        }
    }

    // Update UiState when user makes changes in UI
    fun updateType(type: String) {
        // Each update function replaces the whole state with a copy, so Compose sees a new value
        // and redraws. The other fields stay unchanged.
        paymentUiState.value = paymentUiState.value.copy(type = type)
    }

    fun updateDescription(description: String) {
        paymentUiState.value = paymentUiState.value.copy(description = description)
    }

    fun updateWoRefID(woRefID: String) {
        paymentUiState.value = paymentUiState.value.copy(woRefID = woRefID)
    }

    fun updatePaymentDate(paymentDate: String) {
        paymentUiState.value = paymentUiState.value.copy(paymentDate = paymentDate)
    }

    fun updateAmount(amount: Double) {
        // The amount is stored exactly as entered. Only getPayment takes the absolute value.
        paymentUiState.value = paymentUiState.value.copy(amount = amount)
    }

    fun updateCheckNumber(checkNumber: String) {
        paymentUiState.value = paymentUiState.value.copy(checkNumber = checkNumber)
    }
}
