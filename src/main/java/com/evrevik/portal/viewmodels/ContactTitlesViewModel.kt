/*
 * Keeps the screen state for contact titles. It pages through titles from ContactTitleService,
 * either as the full list or filtered by searchValue. It also loads one title into form state, and
 * sends save, add and delete requests whose outcome is reported through the caller's callbacks.
 * Every request runs in viewModelScope and wraps the call in setLoading(true)/setLoading(false).
 * The list requests also share currentPage, totalPages and totalCount, and set the no-results flag
 * through setNoResults. setPage and searchContactTitles cooperate through the keepSearchPage flag,
 * so a page turn during a search keeps its page while a fresh search restarts at page 1.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.ContactTitlesModel
import com.evrevik.portal.network.ContactTitleService
import com.evrevik.portal.uistates.ContactTitleUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ContactTitlesViewModel(
    private val contactTitleService: ContactTitleService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences) {
    /**
     * Null until getContactTitle receives a title, and set back to null when that request returns
     * null or throws.
     */
    private val _currentContactTitle = mutableStateOf<ContactTitlesModel?>(null)
    val currentContactTitle: State<ContactTitlesModel?> = _currentContactTitle

    // Paginated titles list
    private val _contactTitles = MutableStateFlow<List<ContactTitlesModel>>(emptyList())
    val contactTitles: StateFlow<List<ContactTitlesModel>> = _contactTitles

    // Pagination State
    private val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage

    /**
     * Starts at 1, so before any response arrives setPage accepts only page 1.
     */
    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> = _totalCount

    // Search State
    var searchValue = mutableStateOf("")

    // UI State
    var contactTitleUiState = mutableStateOf(ContactTitleUiState())

    val logTitle = "ContactTitlesViewModel"

    /** Set by setPage so the next searchContactTitles call keeps the chosen page. */
    private var keepSearchPage = false

    // Set the current page and reload the models
    fun setPage(page: Int) {
        // Out-of-range pages are ignored without effect. For example, with totalPages 3, both
        // setPage(0) and setPage(4) change nothing. After a response with totalCount 0, totalPages
        // becomes 0 and the range 1..0 is empty, so every setPage call is ignored.
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            // While searchValue holds text, the page is loaded from the search results.
            if (searchValue.value.isNotBlank()) {
                // The flag must be set before the call, because searchContactTitles otherwise
                // resets currentPage to 1 and the chosen page would be lost.
                keepSearchPage = true
                searchContactTitles()
            } else {
                loadContactTitles()
            }
        }
    }

    // Loads all titles paged
    fun loadContactTitles() {
        // Ensure we are not already loading titles
        if (loading.value) {
            // A call made while any request holds the loading flag is dropped, not queued. The
            // caller has to call again later.
            return
        }

        viewModelScope.launch {
            setLoading(true)

            Log.d(logTitle, "Loading paged titles...")

            try {
                val response = safeApiCall {
                    contactTitleService.getTitles(_currentPage.value, pageSize)
                }

                if (response != null) {
                    // Update states from response
                    _contactTitles.value = response.titles
                    // Ceiling division so a partial last page still counts. For example,
                    // totalCount 45 with pageSize 20 gives (45 + 19) / 20 = 3 pages.
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    _totalCount.value = response.totalCount
                    setNoResults(response.titles.isEmpty())

                    Log.d(logTitle, "Loaded titles: ${response.totalCount}")
                } else {
                    // The response was null without throwing an error
                    _contactTitles.value = emptyList()
                    // On a null response only the list and the no-results flag change. totalPages,
                    // totalCount and currentPage keep their previous values.
                    setNoResults(true)
                    Log.e(logTitle, "API returned null when loading paged titles.")
                }
            } catch (e: Exception) {
                _contactTitles.value = emptyList()
                setNoResults(true)
                Log.e(logTitle, "Exception loading paged titles: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Searches with the text in searchValue at the moment the request runs, from page 1 for a new
     * search and from the chosen page for a page turn.
     */
    fun searchContactTitles() {
        // A new search starts at page 1. Page turns from setPage keep their page.
        if (!keepSearchPage) _currentPage.value = 1
        // Cleared at once, so the flag affects exactly one search call. Any later direct call
        // starts again from page 1.
        keepSearchPage = false
        viewModelScope.launch {
            setLoading(true)

            // Reset no results state
            setNoResults(false)

            try {
                val response = safeApiCall {
                    // searchValue and currentPage are read when the coroutine runs this call, not
                    // when searchContactTitles was invoked.
                    contactTitleService.searchTitles(searchValue.value, _currentPage.value, pageSize)
                }

                if (response != null) {
                    // Update states from response
                    _contactTitles.value = response.titles
                    // Same ceiling rule as the full list: totalCount 0 yields 0 pages, which makes
                    // the setPage range empty.
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    _totalCount.value = response.totalCount
                    setNoResults(response.titles.isEmpty())
                } else {
                    _contactTitles.value = emptyList()
                    setNoResults(true)
                }
            } catch (ex: Exception) {
                Log.e(logTitle, "Search error", ex)
                _contactTitles.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    // Loads a specific title into the form
    fun getContactTitle(titleID: Int) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val titleData = safeApiCall {
                    contactTitleService.getTitle(titleID)
                }

                if (titleData != null) {
                    _currentContactTitle.value = titleData
                    // The form state is rebuilt from the fetched title only on success. On a null
                    // result or an exception, the form keeps whatever it held before.
                    contactTitleUiState.value = ContactTitleUiState(
                        titleID = titleData.titleID,
                        name = titleData.name
                    )
                } else {
                    _currentContactTitle.value = null
                }
            } catch (ex: Exception) {
                Log.e(logTitle, "Error fetching title $titleID: ${ex.message}", ex)
                _currentContactTitle.value = null
            } finally {
                setLoading(false)
            }
        }
    }

    // Save contact title to the server
    fun saveContactTitle(model: ContactTitlesModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall {
                    contactTitleService.saveTitle(model)
                }

                // Success needs both a non-null response and its success flag. The server's
                // message is then passed to onSuccess unchanged.
                if (response != null && response.success)
                    onSuccess(response.message)
                else {
                    val errMessage = response?.message ?: "Failed to save title ${model.name}."
                    Log.e(logTitle, errMessage)
                    // The caller always gets this fixed text here. Any message from the server
                    // goes only to the log.
                    onError("Failed to save title ${model.name}.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving title ${model.name}", e)
                // An exception without a message falls back to the generic text, so onError never
                // receives null.
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    // Add a title to the server
    fun addContactTitle(model: ContactTitlesModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall {
                    contactTitleService.addTitle(model)
                }

                if (response != null && response.success)
                    onSuccess(response.message)
                else {
                    val errMessage = response?.message ?: "Failed to add title."
                    Log.e(logTitle, errMessage)
                    // Unlike save and delete, the add path forwards the server's own message to
                    // onError when one exists.
                    onError(errMessage)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while adding title", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    // Delete title from the server
    fun deleteContactTitle(titleID: Int, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall {
                    contactTitleService.deleteTitle(titleID)
                }

                if (response != null && response.success)
                    onSuccess(response.message)
                else {
                    val errMessage = response?.message ?: "Failed to delete title."
                    Log.e(logTitle, errMessage)
                    // As with save, the server's message is only logged, and the caller receives
                    // the fixed text.
                    onError("Failed to delete title.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while deleting title", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    // Update model form function
    fun updateName(name: String) {
        // copy keeps titleID and any other fields, replacing only the name. Edits therefore stay
        // tied to the title loaded by getContactTitle.
        contactTitleUiState.value = contactTitleUiState.value.copy(name = name)
    }
}
