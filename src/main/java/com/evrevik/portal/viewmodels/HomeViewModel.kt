/*
 * Holds the home screen's state for work orders and quotes, loading it through the home, quote,
 * work-order and user services in viewModelScope coroutines. preparePage is the entry point. It
 * reads the access level, fills the per-status count flows from either the unfiltered or the
 * per-user count calls, then calls getView, which picks a list loader from the stored view name.
 * changeView, setPage and the search methods reload the lists later, reading currentMainView and
 * accessLevel to choose between quotes and work orders and between the full and tech-limited quote
 * queries. loadWorkOrders, loadQuotes and loadQuotesForTechs share the loading flag and return
 * early while it is set.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.QuotesModel
import com.evrevik.portal.models.WorkOrdersModel
import com.evrevik.portal.network.HomeService
import com.evrevik.portal.network.QuoteService
import com.evrevik.portal.network.UserService
import com.evrevik.portal.network.WorkOrderService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The three services are public properties; userPreferences is only handed to BaseViewModel and is
 * not kept here.
 */
class HomeViewModel(
    val homeService: HomeService,
    val quoteService: QuoteService,
    val workOrderService: WorkOrderService,
    private val userService: UserService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences) {

    /**
     * Tag for every Log call in this class.
     */
    val logTitle = "HomeViewModel"

    /**
     * Both lists start empty and are replaced wholesale by each load or search, never appended to.
     */
    private val _workOrders = MutableStateFlow<List<WorkOrdersModel>>(emptyList())
    val workOrders: StateFlow<List<WorkOrdersModel>> = _workOrders
    private val _quotes = MutableStateFlow<List<QuotesModel>>(emptyList())
    val quotes: StateFlow<List<QuotesModel>> = _quotes
    private val _preparing = MutableStateFlow(false)
    val preparing: StateFlow<Boolean> = _preparing
    /**
     * Starts as "Loading" until getView or changeView stores a server-accepted view name; setPage
     * treats "Loading" as a work-order view because it does not contain "Quote".
     */
    private val _currentMainView = mutableStateOf("Loading")
    val currentMainView: MutableState<String> = _currentMainView
    /**
     * One-based page index. changeView and getView reset it to 1, and setPage only moves it within
     * 1..totalPages.
     */
    val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage
    /**
     * Ceiling of totalCount over pageSize, written by every list load and search. With 45 results
     * and a pageSize of 20, (45 + 19) / 20 gives 3. With 0 results it becomes 0, so setPage's
     * range 1..0 is empty and every page change is ignored.
     */
    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages
    /**
     * Written from the totalCount of each quote list response; no public flow exposes it.
     */
    private val _quoteCount = MutableStateFlow(0)
    /**
     * Filled first by the quote count calls, then overwritten by every quote list or search
     * response, so the last response to arrive decides what is shown.
     */
    private val _totalQuoteCount = MutableStateFlow(0)
    val totalQuoteCount: StateFlow<Int> = _totalQuoteCount
    private val _openQuoteCount = MutableStateFlow(0)
    val openQuoteCount: StateFlow<Int> = _openQuoteCount
    private val _approvedQuoteCount = MutableStateFlow(0)
    val approvedQuoteCount: StateFlow<Int> = _approvedQuoteCount
    private val _deniedQuoteCount = MutableStateFlow(0)
    val deniedQuoteCount: StateFlow<Int> = _deniedQuoteCount
    private val _canceledQuoteCount = MutableStateFlow(0)
    val canceledQuoteCount: StateFlow<Int> = _canceledQuoteCount
    /**
     * Written from the totalCount of loadWorkOrders responses; no public flow exposes it.
     */
    private val _woCount = MutableStateFlow(0)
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
     * Empty until preparePage fetches it. Every branch compares it against the exact strings
     * "Tech" and "Client", so while it is empty, changeView and setPage take the non-tech quote
     * query.
     */
    private val _accessLevel = MutableStateFlow("")
    val accessLevel: StateFlow<String> = _accessLevel
    var searchField: MutableState<String> = mutableStateOf("CompanyName")
    var searchValue: MutableState<String> = mutableStateOf("")

    /**
     * Asks the server to switch the stored view. Local state moves only when the server accepts,
     * then the matching list reloads from page 1.
     */
    fun changeView(mainView: String) {
        viewModelScope.launch {
            try {
                val result = safeApiCall {
                    homeService.changeView(mainView)
                }
                // A null result from safeApiCall and a false result are treated alike, leaving the
                // view and the page untouched and only logging.
                if (result == true) {
                    _currentMainView.value = mainView
                    // The page is reset because the previous page number may lie beyond the new
                    // view's page count.
                    _currentPage.value = 1

                    // Techs get the tech-limited quote query, everyone else the full quote query.
                    when (mainView) {
                        "ApprovedQuote", "OpenQuote", "DeniedQuote", "CanceledQuote", "AllQuote" ->
                            if (_accessLevel.value == "Tech") loadQuotesForTechs() else loadQuotes()
                        "CompletedWO", "OpenWO", "HoldWO", "CanceledWO", "AllWO" ->
                            loadWorkOrders()
                        else -> {
                            // For unknown views, don't load anything
                        }
                    }

                    Log.d(logTitle, "View changed to: $mainView, page reset to 1")
                } else {
                    Log.e(logTitle, "Failed to change view")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error changing view: ${e.message}", e)
            }
        }
    }

    /**
     * Reads the stored view name and loads its list. Unlike changeView, the names accepted depend
     * on the access level, so accessLevel must be set before this runs.
     */
    fun getView() {
        viewModelScope.launch {
            try {
                val mainViewResult = safeApiCall {
                    homeService.getView()
                }
                // A null result leaves currentMainView, the page and both lists as they were.
                if (mainViewResult != null) {
                    _currentMainView.value = mainViewResult
                    _currentPage.value = 1
                    // Only fetch data after we know what view it is
                    if (_accessLevel.value == "Tech") {
                        // For techs, "HoldWO", "CanceledWO", "DeniedQuote" and "CanceledQuote"
                        // fall into else. That branch sets noResults instead of loading, even
                        // though currentMainView already holds that name.
                        when (mainViewResult) {
                            "OpenWO", "AllWO", "CompletedWO" -> loadWorkOrders()
                            "ApprovedQuote", "OpenQuote", "AllQuote" -> loadQuotesForTechs()
                            else -> setNoResults(true)
                        }
                    } else {
                        // Non-tech users with an unrecognized name get no load and no noResults
                        // change, but the name is still stored as the current view.
                        when (mainViewResult) {
                            "OpenWO", "AllWO", "CompletedWO", "HoldWO", "CanceledWO" -> loadWorkOrders()
                            "OpenQuote", "AllQuote", "ApprovedQuote", "DeniedQuote", "CanceledQuote" -> loadQuotes()
                            else -> {
                                // Do nothing for unknown views
                            }
                        }
                    }

                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error fetching current view", e)
            }
        }
    }

    fun preparePage() {
        viewModelScope.launch {
            try {
                // Raised for the duration of this coroutine body only.
                _preparing.value = true
                // Fetch the access level
                _accessLevel.value = userService.getAccessLevel()
                // Clients and techs only get the counts for their own records
                if (_accessLevel.value != "Client" && _accessLevel.value != "Tech") {
                    loadQuoteCounts()
                    loadWorkOrderCounts()
                } else {
                    loadQuoteCountsByUserID()
                    loadWorkOrderCountsByUserID()
                }
                // getView must come after the access level is set because its branches read it.
                // Each count method and getView launches its own coroutine, so their requests run
                // alongside one another and can finish in any order. Since the list loaders also
                // write the count flows, whichever response lands last decides the displayed
                // counts.
                getView()
            } catch (e: Exception) {
                Log.e(logTitle, "Exception occurred during preparePage", e)
            } finally {
                _preparing.value = false
            }
        }
    }

    /**
     * Writes only the five work-order count flows. A null result keeps the previous counts and
     * sets noResults, which the current list view also reads.
     */
    fun loadWorkOrderCounts() {
        viewModelScope.launch {
            try {
                val counts = safeApiCall {
                    loadWorkOrderCountsResult()
                }
                if (counts != null) {
                    _totalWoCount.value = counts.total
                    _openWoCount.value = counts.open
                    _completedWoCount.value = counts.completed
                    _holdWoCount.value = counts.hold
                    _canceledWoCount.value = counts.canceled
                } else {
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error loading work order counts", e)
            }
        }
    }

    /**
     * Same writes as loadWorkOrderCounts, but from the per-user result, used by preparePage for
     * clients and techs.
     */
    fun loadWorkOrderCountsByUserID() {
        viewModelScope.launch {
            try {
                val counts = safeApiCall {
                    loadWorkOrderCountsByUserIdResult()
                }
                if (counts != null) {
                    _totalWoCount.value = counts.total
                    _openWoCount.value = counts.open
                    _completedWoCount.value = counts.completed
                    _holdWoCount.value = counts.hold
                    _canceledWoCount.value = counts.canceled
                } else {
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error loading work order counts by user", e)
            }
        }
    }

    /**
     * Writes the five quote count flows from the unfiltered count call. A null result keeps the
     * previous counts and sets noResults.
     */
    fun loadQuoteCounts() {
        viewModelScope.launch {
            try {
                // Use loadQuoteCountsResult to fetch only counts
                val counts = safeApiCall {
                    loadQuoteCountsResult()
                }
                if (counts != null) {
                    // Use the counts object's properties to update state
                    _totalQuoteCount.value = counts.total
                    _openQuoteCount.value = counts.open
                    _approvedQuoteCount.value = counts.approved
                    _deniedQuoteCount.value = counts.denied
                    _canceledQuoteCount.value = counts.canceled
                } else {
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error loading quote counts", e)
            }
        }
    }
    /**
     * Same writes as loadQuoteCounts, fed by the per-user call that preparePage uses for clients
     * and techs.
     */
    fun loadQuoteCountsByUserID() {
        viewModelScope.launch {
            try {
                // Use loadQuoteCountsByUserIdResult to fetch only counts
                val counts = safeApiCall {
                    loadQuoteCountsByUserIdResult()
                }
                if (counts != null) {
                    // Use the counts object's properties to update state
                    _totalQuoteCount.value = counts.total
                    _openQuoteCount.value = counts.open
                    _approvedQuoteCount.value = counts.approved
                    _deniedQuoteCount.value = counts.denied
                    _canceledQuoteCount.value = counts.canceled
                } else {
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error loading quote counts by user", e)
            }
        }
    }

    fun loadWorkOrders() {
        // Returns at once while any guarded load or search holds loading, so a second request is
        // dropped, not queued.
        if (loading.value) return
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { loadWorkOrdersResult() }
                if (response != null) {
                    _workOrders.value = response.workOrders
                    // Ceiling division. For example, totalCount 41 with a pageSize of 10 gives (41
                    // + 9) / 10 = 5 pages.
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    _woCount.value = response.totalCount
                    // These response counts replace whatever the count calls from preparePage
                    // stored earlier.
                    _totalWoCount.value = response.totalWoCount
                    _openWoCount.value = response.openCount
                    _completedWoCount.value = response.completedCount
                    _holdWoCount.value = response.holdCount
                    _canceledWoCount.value = response.canceledCount
                    // An empty page sets noResults; a non-empty one clears it, so a stale flag
                    // from an earlier view is reset.
                    setNoResults(response.workOrders.isEmpty())
                } else {
                    // Clears the list so rows from the previous view are not left on screen when
                    // the call gives null.
                    _workOrders.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error loading work orders", e)
                _workOrders.value = emptyList()
                setNoResults(true)
            } finally {
                // Always clears loading, even after an exception, otherwise every later guarded
                // load would return early.
                setLoading(false)
            }
        }
    }

    /**
     * Unlike loadWorkOrders, this does not check loading, so it runs even while another load is in
     * progress. noResults is cleared before the request so the previous outcome does not show
     * during the search.
     */
    fun searchWorkOrders() {
        viewModelScope.launch {
            setLoading(true)
            setNoResults(false)
            try {
                val response = safeApiCall { searchWorkOrdersResult() }
                if (response != null) {
                    _workOrders.value = response.workOrders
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

    /**
     * Unfiltered quote list load for non-tech users, guarded by loading like loadWorkOrders.
     */
    fun loadQuotes() {
        if (loading.value) return
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { loadQuotesResult() }
                if (response != null) {
                    _quotes.value = response.quotes
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    _quoteCount.value = response.totalCount
                    // The total quote count is taken from this list response's totalCount,
                    // replacing the value from the count call.
                    _totalQuoteCount.value = response.totalCount
                    _openQuoteCount.value = response.openCount
                    _approvedQuoteCount.value = response.approvedCount
                    _deniedQuoteCount.value = response.deniedCount
                    _canceledQuoteCount.value = response.canceledCount
                    setNoResults(response.quotes.isEmpty())
                } else {
                    _quotes.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                // On an exception the previous quote list stays in place; only noResults is
                // raised.
                Log.e(logTitle, "Error loading quotes", e)
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Tech-limited quote load. It writes only the total, open and approved counts, so the denied
     * and canceled counts keep whatever an earlier call stored.
     */
    fun loadQuotesForTechs() {
        if (loading.value) return
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { loadQuotesForTechsResult() }
                if (response != null) {
                    _quotes.value = response.quotes
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    _quoteCount.value = response.totalCount
                    _totalQuoteCount.value = response.totalCount
                    _openQuoteCount.value = response.openCount
                    _approvedQuoteCount.value = response.approvedCount
                    setNoResults(response.quotes.isEmpty())
                } else {
                    _quotes.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                // Only logs. noResults and the quote list keep their previous values, and loading
                // is still cleared in finally.
                Log.e(logTitle, "Error loading quotes", e)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Unfiltered quote search with no loading guard. It clears noResults first and writes all five
     * quote counts from the response.
     */
    fun  searchQuotes() {
        viewModelScope.launch {
            setLoading(true)
            setNoResults(false)
            try {
                val response = safeApiCall { searchQuotesResult() }
                if (response != null) {
                    _quotes.value = response.quotes
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    _quoteCount.value = response.totalCount
                    _totalQuoteCount.value = response.totalCount
                    _openQuoteCount.value = response.openCount
                    _approvedQuoteCount.value = response.approvedCount
                    _deniedQuoteCount.value = response.deniedCount
                    _canceledQuoteCount.value = response.canceledCount
                    setNoResults(response.quotes.isEmpty())
                } else {
                    _quotes.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                // Keeps the previous quote list and raises noResults.
                Log.e(logTitle, "Search error: ${e.message}", e)
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Tech-limited quote search. Like loadQuotesForTechs, it writes only the total, open and
     * approved counts.
     */
    fun  searchQuotesForTechs() {
        viewModelScope.launch {
            setLoading(true)
            setNoResults(false)
            try {
                val response = safeApiCall { searchQuotesForTechsResult() }
                if (response != null) {
                    _quotes.value = response.quotes
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    _quoteCount.value = response.totalCount
                    _totalQuoteCount.value = response.totalCount
                    _openQuoteCount.value = response.openCount
                    _approvedQuoteCount.value = response.approvedCount
                    setNoResults(response.quotes.isEmpty())
                } else {
                    _quotes.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                // Only logs, leaving noResults at the false value set before the request.
                Log.e(logTitle, "Search error: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Clears the no-results flag synchronously on the caller's thread, with no coroutine and no
     * network call.
     */
    fun setNoResultsFalse() {
        _noResults.value = false
    }

    /**
     * Out-of-range pages are ignored with no load. For example, with totalPages 3, setPage(4) and
     * setPage(0) change nothing.
     */
    fun setPage(page: Int) {
        if (page in 1.._totalPages.value) {
            _currentPage.value = page

            // Any view whose name contains "Quote" pages through quotes. Every other name,
            // including the initial "Loading", pages through work orders. Techs page through the
            // tech-limited quote query, as changeView loads it.
            if (currentMainView.value.contains("Quote")) {
                if (_accessLevel.value == "Tech") loadQuotesForTechs() else loadQuotes()
            } else {
                loadWorkOrders()
            }
        }
    }
}
