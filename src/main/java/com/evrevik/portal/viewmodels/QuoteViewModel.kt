/*
 * Holds quote data for the screens and sends every quote request through QuoteService, exposing
 * the results as StateFlow and Compose state that the UI observes. The list loaders and searches
 * share one pattern. Each reads the current page, pageSize and, for client-scoped calls, parentID,
 * then overwrites the quote list, page total and status counters together, while the loading and
 * no-results flags from BaseViewModel frame each request. changeView and setPage reset or move the
 * page and then call loadQuotes, so their effect depends on that method's loading guard. Write
 * operations report back through callbacks supplied by the caller rather than through state, and
 * the updaters at the end rebuild the form state one field at a time.
 */
package com.evrevik.portal.viewmodels

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.QuoteStatusModel
import com.evrevik.portal.models.QuotesModel
import com.evrevik.portal.models.SowModel
import com.evrevik.portal.models.ViewQuote
import com.evrevik.portal.network.QuoteService
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.uistates.QuoteUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel responsible for managing all quote-related operations and UI state.
 *
 * Supports:
 * - Loading, adding, saving, and deleting quotes
 * - Status management
 * - Paging and view mode state
 * - Downloading PDF documents
 * - Managing the quote UI form state
 */
class QuoteViewModel(
    internal val quoteService: QuoteService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences = userPreferences) {

    /**
     * Holds the single quote opened by loadQuote. It is null before any load and after a lookup
     * that returns nothing.
     */
    private val _quote = MutableStateFlow<ViewQuote?>(null)
    val quote: StateFlow<ViewQuote?> = _quote

    /**
     * Current page of list or search results. Every loader and search replaces it whole rather
     * than appending, and sets it to an empty list when the call yields null.
     */
    private val _quotes = MutableStateFlow<List<QuotesModel>>(emptyList())
    val quotes: StateFlow<List<QuotesModel>> = _quotes

    /**
     * One-based page index that every list and search call reads when it builds its request;
     * changeView resets it to 1.
     */
    internal val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage

    /**
     * Page count derived from the total by ceiling division; setPage uses it as the upper bound of
     * valid pages.
     */
    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    private val _quoteCount = MutableStateFlow<Int>(0)

    /**
     * Status counters copied from the last result. The tech loader and tech search write only the
     * total, open and approved counts, so denied and canceled keep whatever the previous non-tech
     * load set.
     */
    private val _totalQuoteCount = MutableStateFlow<Int>(0)
    val totalQuoteCount: StateFlow<Int> = _totalQuoteCount

    private val _openQuoteCount = MutableStateFlow<Int>(0)
    val openQuoteCount: StateFlow<Int> = _openQuoteCount

    private val _approvedQuoteCount = MutableStateFlow<Int>(0)
    val approvedQuoteCount: StateFlow<Int> = _approvedQuoteCount

    private val _deniedQuoteCount = MutableStateFlow<Int>(0)
    val deniedQuoteCount: StateFlow<Int> = _deniedQuoteCount

    private val _canceledQuoteCount = MutableStateFlow<Int>(0)
    val canceledQuoteCount: StateFlow<Int> = _canceledQuoteCount

    /**
     * Name of the selected list view. It starts as AllQuote, is set directly by getView and is
     * otherwise changed only after the server accepts it in changeView.
     */
    private val _currentQuoteView: MutableState<String> = mutableStateOf("AllQuote")
    val currentQuoteView: MutableState<String> = _currentQuoteView

    /**
     * Column name and text passed unchanged to the search endpoints; the field starts as QuoteID
     * and the value as empty.
     */
    var searchField: MutableState<String> = mutableStateOf("QuoteID")
    var searchValue: MutableState<String> = mutableStateOf("")

    /**
     * Form state for the quote editor, replaced as a whole object by the update functions at the
     * end of the class.
     */
    var quoteUiState = mutableStateOf(QuoteUiState())
    /**
     * Client scope for the ByClientID load and search calls. setParentID must run before them,
     * because they read this value when they build the request.
     */
    internal var parentID: String = ""

    /**
     * Tag passed to every Log.e call in this class.
     */
    val logTitle = "QuoteViewModel"

    fun setParentID(id: String) {
        parentID = id
    }

    /**
     * Loads a single quote by its unique identifier (QuoteID).
     *
     * @param quoteID The unique ID of the quote to fetch.
     * Triggers loading state, API call, and updates UI state.
     */
    fun loadQuote(quoteID: Int) {
        // Unlike the list loaders this has no loading guard, so repeated calls each start a
        // request. noResults is cleared first so an earlier empty state does not show while
        // fetching.
        viewModelScope.launch {
            setLoading(true)
            setNoResults(false)
            try {
                val result = safeApiCall {
                    quoteService.getQuote(quoteID)
                }
                // A null from safeApiCall is treated as not found: the old quote is dropped and a
                // user-facing message is set. An exception instead keeps the previous quote and
                // only replaces the message.
                if (result != null) {
                    _quote.value = result
                    _errorMessage.value = null
                    setNoResults(false)
                } else {
                    _quote.value = null
                    _errorMessage.value = "Quote not found."
                    setNoResults(true)
                }
            } catch (e: Exception) {
                _errorMessage.value = "Error: ${e.message}"
                Log.e(logTitle, "Exception loading quote", e)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Loads the current page of quotes from the API.
     *
     * If already loading, skips the call to avoid duplicate requests.
     */
    fun loadQuotes() {
        // The flag is read before launching, so a call made while any other request holds the
        // loading flag returns without fetching. Code that must reload right after its own request
        // clears the flag first, as saveStatus does.
        if (loading.value) return
        viewModelScope.launch {
            setLoading(true)
            try {
                val result = safeApiCall {
                    quoteService.getQuotes(_currentPage.value, pageSize)
                }
                if (result != null) {
                    _quotes.value = result.quotes
                    // Ceiling division of the total by the page size. With 45 quotes and a
                    // pageSize of 20, (45 + 19) / 20 = 3 pages; with 40 quotes, 59 / 20 = 2; with
                    // 0 quotes the result is 0, which leaves setPage no valid page.
                    _totalPages.value = (result.totalCount + pageSize - 1) / pageSize
                    _quoteCount.value = result.totalCount
                    _totalQuoteCount.value = result.totalCount
                    _openQuoteCount.value = result.openCount
                    _approvedQuoteCount.value = result.approvedCount
                    _deniedQuoteCount.value = result.deniedCount
                    _canceledQuoteCount.value = result.canceledCount
                    // The no-results flag reflects only whether this page is empty, not the
                    // totals.
                    setNoResults(result.quotes.isEmpty())
                } else {
                    // A null result empties the list but leaves the page total and counters from
                    // the previous load.
                    _quotes.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                // Failures are only logged and no error message is set, so the UI gets the
                // empty-state flag while the earlier list stays in place.
                Log.e(logTitle, "Error loading quotes", e)
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Loads quotes for a tech user.
     */
    fun loadQuotesForTechs() {
        // Same flow as loadQuotes against the tech endpoint, with the same loading guard and page
        // math.
        if (loading.value) return
        viewModelScope.launch {
            setLoading(true)
            try {
                val result = safeApiCall { quoteService.getQuotesForTechs(_currentPage.value, pageSize) }
                if (result != null) {
                    _quotes.value = result.quotes
                    _totalPages.value = (result.totalCount + pageSize - 1) / pageSize
                    _quoteCount.value = result.totalCount
                    _totalQuoteCount.value = result.totalCount
                    _openQuoteCount.value = result.openCount
                    _approvedQuoteCount.value = result.approvedCount
                    setNoResults(result.quotes.isEmpty())
                } else {
                    _quotes.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error loading quotes", e)
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Loads quotes scoped to a specific ClientID.
     */
    fun loadQuotesByClientID() {
        // Scoped by parentID, with the same guard, page math and counters as loadQuotes.
        if (loading.value) return
        viewModelScope.launch {
            setLoading(true)
            try {
                val result = safeApiCall { quoteService.getQuotesByClientID(parentID, _currentPage.value, pageSize) }
                if (result != null) {
                    _quotes.value = result.quotes
                    _totalPages.value = (result.totalCount + pageSize - 1) / pageSize
                    _quoteCount.value = result.totalCount
                    _totalQuoteCount.value = result.totalCount
                    _openQuoteCount.value = result.openCount
                    _approvedQuoteCount.value = result.approvedCount
                    _deniedQuoteCount.value = result.deniedCount
                    _canceledQuoteCount.value = result.canceledCount
                    setNoResults(result.quotes.isEmpty())
                } else {
                    _quotes.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error loading quotes", e)
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Searches for quotes using the user's search query.
     */
    fun searchQuotes() {
        // Searches have no loading guard, so they run even while a list load is in flight, and
        // whichever response finishes last is what stays in the list. They use the current page as
        // it stands, so a new query starts on the page the list was showing unless the caller
        // resets it.
        viewModelScope.launch {
            setLoading(true)
            setNoResults(false)
            try {
                val result = safeApiCall {
                    quoteService.searchQuotes(searchField.value, searchValue.value, _currentPage.value, pageSize)
                }
                if (result != null) {
                    _quotes.value = result.quotes
                    _totalPages.value = (result.totalCount + pageSize - 1) / pageSize
                    _quoteCount.value = result.totalCount
                    _totalQuoteCount.value = result.totalCount
                    _openQuoteCount.value = result.openCount
                    _approvedQuoteCount.value = result.approvedCount
                    _deniedQuoteCount.value = result.deniedCount
                    _canceledQuoteCount.value = result.canceledCount
                    setNoResults(result.quotes.isEmpty())
                } else {
                    _quotes.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Search error: ${e.message}", e)
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Searches quotes for a tech user.
     */
    fun searchQuotesForTechs() {
        // Tech variant of searchQuotes, writing the same reduced set of counters as
        // loadQuotesForTechs.
        viewModelScope.launch {
            setLoading(true)
            setNoResults(false)
            try {
                val result = safeApiCall {
                    quoteService.searchQuotesForTechs(searchField.value, searchValue.value, _currentPage.value, pageSize)
                }
                if (result != null) {
                    _quotes.value = result.quotes
                    _totalPages.value = (result.totalCount + pageSize - 1) / pageSize
                    _quoteCount.value = result.totalCount
                    _totalQuoteCount.value = result.totalCount
                    _openQuoteCount.value = result.openCount
                    _approvedQuoteCount.value = result.approvedCount
                    setNoResults(result.quotes.isEmpty())
                } else {
                    _quotes.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Search error: ${e.message}", e)
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Searches quotes scoped to a specific ClientID.
     */
    fun searchQuotesByClientID() {
        // Client-scoped search: parentID is passed first, ahead of the same field, value, page and
        // size arguments.
        viewModelScope.launch {
            setLoading(true)
            setNoResults(false)
            try {
                val result = safeApiCall {
                    quoteService.searchQuotesByClientID(
                        parentID, searchField.value, searchValue.value, _currentPage.value, pageSize
                    )
                }
                if (result != null) {
                    _quotes.value = result.quotes
                    _totalPages.value = (result.totalCount + pageSize - 1) / pageSize
                    _quoteCount.value = result.totalCount
                    _totalQuoteCount.value = result.totalCount
                    _openQuoteCount.value = result.openCount
                    _approvedQuoteCount.value = result.approvedCount
                    _deniedQuoteCount.value = result.deniedCount
                    _canceledQuoteCount.value = result.canceledCount
                    setNoResults(result.quotes.isEmpty())
                } else {
                    _quotes.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Search error: ${e.message}", e)
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Changes the current view of the quote list.
     * On success, resets to the first page and reloads with the new view.
     */
    fun changeView(quoteView: String) {
        viewModelScope.launch {
            try {
                // This call does not go through safeApiCall and does not touch the loading flag;
                // the response is checked directly.
                val response = quoteService.changeView(quoteView)
                // Both an HTTP success and a body of true are required. A false or missing body
                // leaves the view, page and list unchanged.
                if (response.isSuccessful && response.body() == true) {
                    _currentQuoteView.value = quoteView
                    // The page goes back to 1 before the reload so the new view starts at its
                    // first page. If a load is already running, loadQuotes returns early and the
                    // list keeps the old view's data until the next load.
                    _currentPage.value = 1
                    loadQuotes()
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error changing view: ${e.message}", e)
            }
        }
    }

    /**
     * Retrieves the user's previously selected quote view and triggers a view change.
     */
    fun getView() {
        viewModelScope.launch {
            try {
                // The stored view is applied locally at once, then passed to changeView, which
                // sends it back to the server and, on success, sets it again, resets to page 1 and
                // reloads.
                val response = quoteService.getView()
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        _currentQuoteView.value = body
                        changeView(body)
                    }
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error fetching current view: ${e.message}", e)
            }
        }
    }

    /**
     * Downloads the quote PDF and saves it to the specified [uri].
     */
    fun downloadPdfToUri(
        context: Context,
        quoteID: Int,
        uri: Uri
    ) {
        viewModelScope.launch {
            try {
                // A non-success status ends with an error toast showing the HTTP code, and a
                // missing body ends with a warning toast; neither reaches the file.
                val response = quoteService.downloadQuotePdf(quoteID)
                if (!response.isSuccessful) {
                    showToast("Failed: ${response.code()}", ToastType.Error)
                    return@launch
                }
                val body = response.body() ?: run {
                    showToast("Empty file response.", ToastType.Warning)
                    return@launch
                }
                // Writing runs on the IO dispatcher. If the content resolver cannot open the
                // stream, the safe call yields null and the elvis branch runs. Otherwise the
                // nested use blocks close both streams and return the non-null count of copied
                // bytes, so that branch is skipped.
                withContext(Dispatchers.IO) { context.contentResolver.openOutputStream(uri)?.use { out ->
                    body.byteStream().use { input ->
                        input.copyTo(out)
                    }
                } } ?: run {
                    // The body is closed by hand here because its stream was never opened, so no
                    // use block released it.
                    body.close()
                    showToast("Could not open file for writing.", ToastType.Error)
                    return@launch
                }
                showToast("PDF saved!", ToastType.Success)
            } catch (e: Exception) {
                // Any exception, including one from the stream copy, ends in an error toast, with
                // a generic text when the exception has no message.
                showToast("Error: ${e.localizedMessage ?: "Unknown error"}", ToastType.Error)
                Log.e(logTitle, "Error downloading PDF", e)
            }
        }
    }

    /**
     * Adds a new quote to the system.
     */
    fun addQuote(model: QuotesModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                // Success requires the result's success flag to be true. A null result and a false
                // flag both go to onError, with the server message preferred over the fallback
                // text.
                val result = safeApiCall { quoteService.addQuote(model) }
                if (result?.success == true) {
                    onSuccess(result.message)
                } else {
                    val error = result?.message ?: "Failed to add quote."
                    Log.e(logTitle, error)
                    onError(error)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while adding quote", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Saves changes made to an existing quote.
     */
    fun saveQuote(
        model: QuotesModel,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        // Unlike add, delete and the status save, this does not toggle the loading flag, and any
        // non-null result counts as success without checking a success field.
        viewModelScope.launch {
            try {
                val result = safeApiCall { quoteService.updateQuote(model) }
                if (result != null) {
                    onSuccess()
                } else {
                    Log.e(logTitle, "Failed to update quote ${model.quoteID}.")
                    onError("Failed to update quote.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while updating quote ${model.quoteID}", e)
                onError(e.message ?: "Unknown exception")
            }
        }
    }

    /**
     * Saves the scope of work (SOW) for a quote.
     */
    fun saveSow(
        model: SowModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val result = safeApiCall { quoteService.saveSow(model) }
                if (result?.success == true) {
                    onSuccess(result.message)
                } else {
                    // The server message, when present, goes only to the log; onError receives
                    // fixed text naming the parent ID.
                    val error = result?.message ?: "Failed to save quote ${model.parentID}."
                    Log.e(logTitle, error)
                    onError("Failed to save quote ${model.parentID}.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving quote ${model.parentID}", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Deletes a quote by ID.
     */
    fun deleteQuote(quoteID: Int, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val result = safeApiCall { quoteService.deleteQuote(quoteID) }
                if (result?.success == true) {
                    onSuccess(result.message)
                } else {
                    // As with saveSow, the server message is logged, and the callback receives
                    // only the fixed text.
                    val error = result?.message ?: "Failed to delete quote."
                    Log.e(logTitle, error)
                    onError("Failed to delete quote.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while deleting quote", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Updates a quote's status.
     */
    fun saveStatus(model: QuoteStatusModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val result = safeApiCall { quoteService.saveStatus(model) }
                if (result?.success == true) {
                    // Cleared first, so the reload onSuccess starts isn't skipped.
                    setLoading(false)
                    onSuccess(result.message)
                } else {
                    // Same split as the other saves: the log gets the server message, and onError
                    // gets fixed text that includes the quote ID.
                    val error = result?.message ?: "Failed to save quote ${model.quoteID} status."
                    Log.e(logTitle, error)
                    onError("Failed to save quote ${model.quoteID} status.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving quote ${model.quoteID} status", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Jumps to a specific page number in the list and reloads quotes.
     */
    fun setPage(page: Int) {
        // Pages outside 1 through totalPages are ignored. The reload goes through loadQuotes, so
        // its loading guard applies and a request already in flight blocks the page change from
        // fetching.
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            loadQuotes()
        }
    }


    /**
     * Each updater copies the current state with one field changed and assigns the new object, so
     * Compose readers of quoteUiState see a new value and recompose while every other field
     * carries over.
     */
    fun updateType(type: String) {
        quoteUiState.value = quoteUiState.value.copy(type = type)
    }

    fun updateCompanyName(companyName: String) {
        quoteUiState.value = quoteUiState.value.copy(companyName = companyName)
    }

    fun updateFirstName(firstName: String) {
        quoteUiState.value = quoteUiState.value.copy(firstName = firstName)
    }

    fun updateLastName(lastName: String) {
        quoteUiState.value = quoteUiState.value.copy(lastName = lastName)
    }

    fun updateAddress1(address1: String) {
        quoteUiState.value = quoteUiState.value.copy(address1 = address1)
    }

    fun updateAddress2(address2: String) {
        quoteUiState.value = quoteUiState.value.copy(address2 = address2)
    }

    fun updateCity(city: String) {
        quoteUiState.value = quoteUiState.value.copy(city = city)
    }

    fun updateState(state: String) {
        quoteUiState.value = quoteUiState.value.copy(state = state)
    }

    fun updateZip(zip: String) {
        quoteUiState.value = quoteUiState.value.copy(zip = zip)
    }

    fun updateEmail(email: String) {
        quoteUiState.value = quoteUiState.value.copy(email = email)
    }

    fun updateNotes(notes: String) {
        quoteUiState.value = quoteUiState.value.copy(notes = notes)
    }

    fun updateTicket(ticket: String) {
        quoteUiState.value = quoteUiState.value.copy(ticket = ticket)
    }

    /**
     * Stores a Boolean rather than text but follows the same copy-and-assign rule as the string
     * fields above.
     */
    fun updateEmailCopy(emailCopy: Boolean) {
        quoteUiState.value = quoteUiState.value.copy(emailCopy = emailCopy)
    }
}
