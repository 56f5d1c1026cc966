/*
 * ViewModel behind the expense screens. It lists expenses a page at a time, either from the plain
 * list or from a text search, and loads one expense into an editable form state. It also adds and
 * saves expenses as multipart uploads with progress, deletes them, and streams an attachment into
 * a caller-chosen Uri with progress. _currentPage and _totalPages are shared by loadExpenses and
 * searchExpenses, and setPage picks between them by whether searchValue is blank. Add, save and
 * delete report their outcome through onSuccess/onError callbacks rather than through exposed
 * state.
 */
package com.evrevik.portal.viewmodels

import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.ExpensesModel
import com.evrevik.portal.network.ExpenseService
import com.evrevik.portal.uistates.ExpenseUiState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Hilt supplies ExpenseService for every request and hands UserPreferences straight to
 * BaseViewModel, where the loading flag, page size and safeApiCall used below are read from.
 */
@HiltViewModel
class ExpensesViewModel @Inject constructor(
    private val expenseService: ExpenseService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences) { 
    // Current Expense
    private val _currentExpense = mutableStateOf<ExpensesModel?>(null)
    /**
     * Filled only by getExpense; set back to null when that fetch yields nothing or throws.
     */
    val currentExpense: State<ExpensesModel?> = _currentExpense

    // Paged Expenses
    private val _expenses = MutableStateFlow<List<ExpensesModel>>(emptyList())
    /**
     * Replaced as a whole list by loadExpenses or searchExpenses, never appended to, so it always
     * holds exactly one page.
     */
    val expenses: StateFlow<List<ExpensesModel>> = _expenses

    /**
     * One-based page number read by both fetches at request time.
     */
    private val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage

    /**
     * Starts at 1 so that setPage accepts only page 1 until a response has set the real count.
     */
    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> = _totalCount

    /** Set by setPage so the next searchExpenses call keeps the chosen page. */
    private var keepSearchPage = false

    /**
     * Pages outside 1.._totalPages are ignored with no feedback; with 3 pages, setPage(0) and
     * setPage(4) both do nothing. When _totalPages is 0 the range is empty and every page is
     * rejected.
     */
    fun setPage(page: Int) {
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            // While searchValue holds text, the page is loaded from the search results.
            if (searchValue.value.isNotBlank()) {
                // Without this flag searchExpenses would reset _currentPage to 1 and undo the page
                // just chosen.
                keepSearchPage = true
                searchExpenses()
            } else {
                // loadExpenses returns at once if a load is already marked as running.
                loadExpenses()
            }
        }
    }

    /**
     * Percent from 0 to 100 for the attachment being downloaded; reset to 0 a second after each
     * download ends.
     */
    private val _downloadProgress = MutableStateFlow(0)
    val downloadProgress: StateFlow<Int> = _downloadProgress

    /**
     * Non-empty only while a download is streaming or during its one-second hold afterwards.
     */
    private val _downloadFileName = MutableStateFlow("")
    val downloadFileName: StateFlow<String> = _downloadFileName

    /**
     * Written from the request body's writeTo as OkHttp sends the file; reset to 0 when add or
     * save finishes.
     */
    private val _uploadProgress = MutableStateFlow(0)
    val uploadProgress: StateFlow<Int> = _uploadProgress
    
    /**
     * Guarded by the loading flag, so a second call while a request is in flight is dropped rather
     * than queued.
     */
    fun loadExpenses() {
        if (loading.value) return
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    expenseService.getExpenses(
                        page = _currentPage.value,
                        pageSize = getPageSize()
                    )
                }
                if (response != null) {
                    _expenses.value = response.expenses
                    // Ceiling division so a partial last page still counts: 45 items with a page
                    // size of 20 gives (45 + 19) / 20 = 3 pages, and 0 items gives 0 pages.
                    _totalPages.value = ((response.totalCount + getPageSize() - 1) / getPageSize())
                    _totalCount.value = response.totalCount
                    setNoResults(response.expenses.isEmpty())
                } else {
                    // A null result clears the list but leaves _totalPages and _totalCount at
                    // their previous values.
                    _expenses.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                // Unlike searchExpenses, an exception here leaves the current list and no-results
                // flag as they were.
                Log.e(logTitle,"Error loading paged expenses: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Search text bound to the UI; setPage checks only whether it is blank to decide which fetch
     * to run.
     */
    var searchValue = mutableStateOf("")
    
    /**
     * Has no loading guard, so it can run while another request is in flight; its response
     * replaces the list when it arrives.
     */
    fun searchExpenses() {
        // A new search starts at page 1. Page turns from setPage keep their page.
        if (!keepSearchPage) _currentPage.value = 1
        keepSearchPage = false
        viewModelScope.launch {
            setLoading(true)
            // Clears any earlier no-results state so it is not shown while this request runs.
            setNoResults(false)
            try {
                val response = safeApiCall {
                    expenseService.searchExpenses(
                        value = searchValue.value,
                        page = _currentPage.value,
                        pageSize = getPageSize()
                    )
                }
                if (response != null) {
                    _expenses.value = response.expenses
                    // Same ceiling division as loadExpenses, so page counts match between listing
                    // and searching.
                    _totalPages.value = ((response.totalCount + getPageSize() - 1) / getPageSize())
                    _totalCount.value = response.totalCount
                    setNoResults(response.expenses.isEmpty())
                } else {
                    _expenses.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                // Any exception empties the list and shows the no-results state instead of keeping
                // stale rows.
                Log.e(logTitle, "Search error", e)
                _expenses.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Fetches one expense and copies its fields into expenseUiState so the edit form starts from
     * server values.
     */
    fun getExpense(expenseID: Int) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    expenseService.getExpense(expenseID)
                }
                if (response != null) {
                    _currentExpense.value = response
                    // Only this success branch writes expenseUiState; on a null result or an
                    // exception the form keeps whatever it held before.
                    expenseUiState.value = ExpenseUiState(
                        expenseID = response.expenseID,
                        woRefID = response.woRefID,
                        name = response.name,
                        description = response.description,
                        category = response.category,
                        amount = response.amount,
                        expenseDate = response.expenseDate,
                        fileUrl = response.fileUrl
                    )
                } else {
                    _currentExpense.value = null
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error fetching expense $expenseID: ${e.message}", e)
                _currentExpense.value = null
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Builds a multipart request from the model, plus an optional file part when uri is non-null.
     * It calls onSuccess only when the response's success is true.
     */
    fun addExpense(
        context: Context,
        uri: Uri?,
        model: ExpensesModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                // Prepare file part with progress
                val part = uri?.let { fileUri ->
                    val mimeType = context.contentResolver.getType(fileUri) ?: "application/octet-stream"
                    // PublicFunctions.getFileName supplies the name sent with the file part.
                    val fileName = PublicFunctions.getFileName(context, fileUri)
                    // Reads the whole file into memory; if the stream cannot be opened the part is
                    // sent with zero bytes.
                    val bytes = context.contentResolver.openInputStream(fileUri)?.use { it.readBytes() } ?: ByteArray(0)

                    // A custom RequestBody is used so upload progress can be published while
                    // OkHttp pulls the bytes; contentLength matches the array exactly.
                    val requestFile = object : RequestBody() {
                        override fun contentType(): MediaType? = mimeType.toMediaTypeOrNull()
                        override fun contentLength(): Long = bytes.size.toLong()
                        override fun writeTo(sink: okio.BufferedSink) {
                            val buffer = ByteArray(4096)
                            val inputStream = bytes.inputStream()
                            var bytesRead: Int
                            var totalBytesRead: Long = 0
                            // Each writeTo call reads from a fresh stream over the same array, so
                            // a repeated write restarts the count from zero.
                            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                                sink.write(buffer, 0, bytesRead)
                                totalBytesRead += bytesRead.toLong()
                                // For a 10000-byte file the writes of 4096 bytes publish 40, 81
                                // and then 100. An empty array returns -1 on the first read, so
                                // this division never runs with a zero size.
                                _uploadProgress.value = ((totalBytesRead * 100) / bytes.size).toInt()
                            }
                        }
                    }

                    // Sent under the form field name "file" together with the resolved file name.
                    MultipartBody.Part.createFormData("file", fileName, requestFile)
                }

                // Call the service using safeApiCall
                val apiResponse = safeApiCall {
                    // Every scalar field goes as its own text/plain part; amount is sent through
                    // toString, and a null description or woRefID becomes an empty string.
                    expenseService.addExpense(
                        file = part,
                        name = model.name.toRequestBody("text/plain".toMediaTypeOrNull()),
                        description = model.description.orEmpty().toRequestBody("text/plain".toMediaTypeOrNull()),
                        category = model.category.toRequestBody("text/plain".toMediaTypeOrNull()),
                        amount = model.amount.toString().toRequestBody("text/plain".toMediaTypeOrNull()),
                        expenseDate = model.expenseDate.toRequestBody("text/plain".toMediaTypeOrNull()),
                        woRefID = model.woRefID.orEmpty().toRequestBody("text/plain".toMediaTypeOrNull())
                    )
                }

                // Handle response
                if (apiResponse?.success == true) {
                    // A null response or a false success flag both fall through to onError.
                    onSuccess(apiResponse.message)
                } else {
                    // A server message is preferred; the fixed text is used only when no response
                    // came back.
                    val msg = apiResponse?.message ?: "Failed to add expense."
                    Log.e(logTitle, msg)
                    onError(msg)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while adding expense", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
                // Runs on every outcome, including exceptions, so the progress bar always returns
                // to 0.
                _uploadProgress.value = 0
            }
        }
    }

    /**
     * Same flow as addExpense, with the expense's ID sent as an extra text part for the service's
     * save call.
     */
    fun saveExpense(
        context: Context,
        uri: Uri?,
        model: ExpensesModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                // Prepare file part with progress
                val part = uri?.let { fileUri ->
                    val mimeType = context.contentResolver.getType(fileUri) ?: "application/octet-stream"
                    val fileName = PublicFunctions.getFileName(context, fileUri)
                    val bytes = context.contentResolver.openInputStream(fileUri)?.use { it.readBytes() } ?: ByteArray(0)

                    // Progress body identical to addExpense's and writes to the same
                    // _uploadProgress.
                    val requestFile = object : RequestBody() {
                        override fun contentType(): MediaType? = mimeType.toMediaTypeOrNull()
                        override fun contentLength(): Long = bytes.size.toLong()
                        override fun writeTo(sink: okio.BufferedSink) {
                            val buffer = ByteArray(4096)
                            val inputStream = bytes.inputStream()
                            var bytesRead: Int
                            var totalBytesRead: Long = 0
                            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                                sink.write(buffer, 0, bytesRead)
                                totalBytesRead += bytesRead.toLong()
                                // Same percent formula, from 0 to 100 as the bytes go out.
                                _uploadProgress.value = ((totalBytesRead * 100) / bytes.size).toInt()
                            }
                        }
                    }

                    MultipartBody.Part.createFormData("file", fileName, requestFile)
                }

                // Call the service using safeApiCall
                val apiResponse = safeApiCall {
                    expenseService.saveExpense(
                        file = part,
                        expenseID = model.expenseID.toString().toRequestBody("text/plain".toMediaTypeOrNull()),
                        name = model.name.toRequestBody("text/plain".toMediaTypeOrNull()),
                        description = model.description.orEmpty().toRequestBody("text/plain".toMediaTypeOrNull()),
                        category = model.category.toRequestBody("text/plain".toMediaTypeOrNull()),
                        amount = model.amount.toString().toRequestBody("text/plain".toMediaTypeOrNull()),
                        expenseDate = model.expenseDate.toRequestBody("text/plain".toMediaTypeOrNull()),
                        woRefID = model.woRefID.orEmpty().toRequestBody("text/plain".toMediaTypeOrNull())
                    )
                }

                // Handle response
                if (apiResponse?.success == true) {
                    onSuccess(apiResponse.message)
                } else {
                    // The fallback message names the expense, taken from model.name.
                    val msg = apiResponse?.message ?: "Failed to save expense ${model.name}."
                    Log.e(logTitle, msg)
                    onError(msg)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving expense ${model.name}", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
                _uploadProgress.value = 0
            }
        }
    }

    /**
     * Deletes by ID and reports through callbacks; the list is not refreshed here.
     */
    fun deleteExpense(
        expenseID: Int,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val apiResponse = safeApiCall {
                    expenseService.deleteExpense(expenseID)
                }
                if (apiResponse?.success == true) {
                    onSuccess(apiResponse.message)
                }
                else {
                    val msg = apiResponse?.message ?: "Failed to delete expense."
                    Log.e(logTitle, msg)
                    // The server's message is only logged; the callback always receives this fixed
                    // text.
                    onError("Failed to delete expense.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while deleting expense", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Calls the service directly rather than through safeApiCall, so failures reach the catch
     * block, and it does not touch the loading flag. Toasts use the given context for every
     * outcome.
     */
    fun downloadAttachment(context: Context, expenseID: String, fileName: String, uri: Uri) {
        viewModelScope.launch {
            _downloadProgress.value = 0
            try {
                val response = expenseService.downloadAttachment(expenseID, fileName)
                // A non-success status or an empty body shows the HTTP code. return@launch still
                // runs the finally block, so the one-second delay and reset happen here too.
                if (!response.isSuccessful || response.body() == null) {
                    Toast.makeText(context, "Download failed (${response.code()})", Toast.LENGTH_SHORT).show()
                    Log.e(logTitle, "Failed: ${response.code()}")
                    return@launch
                }

                // Save file from response
                withContext(Dispatchers.IO) { context.contentResolver.openOutputStream(uri)?.use { output ->
                    response.body()!!.byteStream().use { input ->
                        val buffer = ByteArray(8 * 1024)
                        // Copying happens on Dispatchers.IO in 8 KB chunks from the response
                        // stream into the output stream opened on uri.
                        var read: Int
                        var total = 0L
                        // contentLength can be -1 when the server sends no length; progress then
                        // stays at 0 for the whole download.
                        val totalSize = response.body()!!.contentLength()
                        // Published only once the output stream is open and copying begins.
                        _downloadFileName.value = fileName
                        // With a known size of 20000 bytes, the first 8192-byte chunk publishes
                        // 40, the second 81, and the last 100.
                        while (input.read(buffer).also { read = it } >= 0) {
                            output.write(buffer, 0, read)
                            total += read
                            val progress = if (totalSize > 0) (total * 100 / totalSize).toInt() else 0
                            _downloadProgress.value = progress
                        }
                    }
                } }
                // Shown after the IO block returns.
                Toast.makeText(context, "$fileName downloaded successfully.", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(context, "An error occurred while downloading.", Toast.LENGTH_SHORT).show()
                Log.e(logTitle, "Error downloading file", e)
            } finally {
                // Holds the final progress and file name for one second before clearing them, on
                // success and on failure alike.
                delay(1000)
                _downloadProgress.value = 0
                _downloadFileName.value = ""
            }
        }
    }

    /**
     * Tag passed to every Log call in this class.
     */
    val logTitle = "ExpensesViewModel"

    /**
     * Form state for the add/edit screen, filled by getExpense and changed field by field by the
     * update functions below.
     */
    var expenseUiState = mutableStateOf(ExpenseUiState())

    /**
     * Each updater replaces the state with a copy that changes one field, so Compose sees a new
     * value and recomposes.
     */
    fun updateWoRefID(woRefID: String) {
        expenseUiState.value = expenseUiState.value.copy(woRefID = woRefID)
    }

    fun updateName(name: String) {
        expenseUiState.value = expenseUiState.value.copy(name = name)
    }

    fun updateDescription(description: String) {
        expenseUiState.value = expenseUiState.value.copy(description = description)
    }

    fun updateCategory(category: String) {
        expenseUiState.value = expenseUiState.value.copy(category = category)
    }

    fun updateAmount(amount: Double) {
        expenseUiState.value = expenseUiState.value.copy(amount = amount)
    }

    fun updateExpenseDate(expenseDate: String) {
        expenseUiState.value = expenseUiState.value.copy(expenseDate = expenseDate)
    }
}
