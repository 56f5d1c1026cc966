/*
 * Loads parts from PartService and publishes them as Compose state and StateFlows for the UI. The
 * list loaders and search methods each replace `_parts` and set the no-results flag, and the paged
 * ones also recompute `_totalPages` from the returned `totalCount`. `getPart` copies one part into
 * `partUiState`, which the `update*` methods then edit one field at a time. `addPart`, `savePart`
 * and `deletePart` report their outcome only through callbacks. Every call sets loading inside its
 * coroutine and clears it in `finally`, and the three load methods return early while loading is
 * already set.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.PartsModel
import com.evrevik.portal.network.PartService
import com.evrevik.portal.uistates.PartUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PartsViewModel(

    private val partService: PartService,
    userPreferences : UserPreferences,

    ) : BaseViewModel(userPreferences) {

    /**
     * Only `getPart` writes this, and only when the service returns a part, so it keeps the last
     * part fetched.
     */
    private val _currentPart = mutableStateOf<PartsModel?>(null)
    val currentPart: State<PartsModel?> = _currentPart

    /**
     * Every loader and search replaces the whole list; a null result or an exception leaves it
     * empty rather than stale.
     */
    private val _parts = MutableStateFlow<List<PartsModel>>(emptyList())
    val parts: StateFlow<List<PartsModel>> = _parts

    /**
     * The page number starts at 1. `setPage` range-checks it, but because this field is
     * `internal`, other code in the module can write it directly without that check. Every paged
     * request reads its value at call time.
     */
    internal val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage

    /**
     * Starts at 1 so `setPage(1)` passes before any load. Only the paged loads and searches
     * recompute it; `loadNonPagedPartsByCategory` leaves it unchanged.
     */
    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    /**
     * Only `loadParts` and `loadPartsByCategory` update this, so after a search it still holds the
     * last unfiltered or category count.
     */
    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> = _totalCount

    /**
     * Both search methods read this when their request starts, so later edits do not affect a
     * search already in flight.
     */
    var searchValue = mutableStateOf("")

    val logTitle = "PartsViewModel"

    /**
     * A page outside 1..totalPages is ignored. An accepted page always reloads through
     * `loadParts`, the unfiltered list, whatever kind of list was shown before. If a load is
     * already running, `loadParts` returns at once, so the page number changes but nothing is
     * fetched.
     */
    fun setPage(page: Int) {
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            loadParts()
        }
    }

    // --- loadNonPagedPartsByCategory() ---
    fun loadNonPagedPartsByCategory(category: String,) {
        // A call made while a load is running is dropped, not queued.
        if (loading.value) return
        viewModelScope.launch {
            setLoading(true)
            try {
                // Fetches the whole category at once, so the paging fields are not touched.
                val result = safeApiCall { partService.getNonPagedPartsByCategory(category) }

                if (result != null) {
                    _parts.value = result.parts
                    setNoResults(result.parts.isEmpty())

                } else {
                    _parts.value = emptyList()
                    setNoResults(true)

                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error loading non-paged parts by category: ${e.message}", e)
                _parts.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    // --- loadParts() ---
    fun loadParts() {
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)
            try {
                // Requests the page held in `_currentPage`, using the page size from the base
                // class.
                val result = safeApiCall { partService.getParts(_currentPage.value, getPageSize()) }

                if (result != null) {
                    _parts.value = result.parts
                    // Ceiling division, so a partial last page still counts: with `totalCount` 45
                    // and page size 20, (45 + 19) / 20 = 3. With a `totalCount` of 0 this gives 0
                    // pages, so `setPage`'s range 1..0 is empty and every page is refused.
                    _totalPages.value = (result.totalCount + getPageSize() - 1) / getPageSize()
                    _totalCount.value = result.totalCount
                    setNoResults(result.parts.isEmpty())
                } else {
                    _parts.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error loading paged parts: ${e.message}", e)
                _parts.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }
    // --- loadPartsByCategory() ---
    fun loadPartsByCategory(category: String) {
        // Same guard as `loadParts`: it is skipped while any load is running.
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)
            try {
                val result = safeApiCall {
                    partService.getPartsByCategory(
                        category,
                        _currentPage.value,
                        getPageSize()
                    )
                }

                if (result != null) {
                    _parts.value = result.parts
                    // Same ceiling division as in `loadParts`, here over the category's total.
                    _totalPages.value = (result.totalCount + getPageSize() - 1) / getPageSize()
                    _totalCount.value = result.totalCount
                    setNoResults(result.parts.isEmpty())
                } else {
                    _parts.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error loading parts by category: ${e.message}", e)
                _parts.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    // --- searchParts() ---
    fun searchParts() {
        // Unlike the load methods, neither search checks the loading flag, so a search can start
        // while a load or another search is running.
        viewModelScope.launch {
            setLoading(true)
            // Clears the previous no-results state so it does not show while this request runs.
            setNoResults(false)
            try {
                // Uses the current page as it stands; this method does not reset it to 1.
                val result = safeApiCall { partService.searchParts(searchValue.value, _currentPage.value, getPageSize()) }

                if (result != null) {
                    _parts.value = result.parts
                    // Only the page count is updated here; `_totalCount` keeps its earlier value.
                    _totalPages.value = (result.totalCount + getPageSize() - 1) / getPageSize()
                    setNoResults(result.parts.isEmpty())
                } else {
                    _parts.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Search error", e)
                _parts.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }


    // --- searchPartsByCategory() ---
    fun searchPartsByCategory(category: String) {
        viewModelScope.launch {
            setLoading(true)
            setNoResults(false)
            try {
                val result = safeApiCall {
                    partService.searchPartsByCategory(
                        category,
                        searchValue.value,
                        _currentPage.value,
                        getPageSize()
                    )
                }

                if (result != null) {
                    _parts.value = result.parts
                    _totalPages.value = (result.totalCount + getPageSize() - 1) / getPageSize()
                    setNoResults(result.parts.isEmpty())
                } else {
                    _parts.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Search error", e)
                _parts.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * A null result leaves both `_currentPart` and `partUiState` as they were. An exception is
     * only logged, and the caller gets no error signal.
     */
    fun getPart(partID: Int) {

        viewModelScope.launch {
            setLoading(true)
            try {
                val part = safeApiCall { partService.getPart(partID) }
                if (part != null) {
                    _currentPart.value = part

                    // Copy into PartUiState for binding
                    partUiState.value = PartUiState(
                        partID = part.partID,
                        name = part.name,
                        description = part.description,
                        category = part.category,
                        price = part.price.toString(), // convert price to String for UI
                        taxable = part.taxable
                    )
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error fetching part $partID: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * On success, the server's message goes to `onSuccess`. Otherwise `onError` gets the server's
     * message, or a default text when the response is null.
     */
    fun addPart(model: PartsModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {

                val genericResponse = safeApiCall { partService.addPart(model) }

                if (genericResponse != null && genericResponse.success) {
                    onSuccess(genericResponse.message)
                } else {
                    val message = genericResponse?.message ?: "Failed to add part."
                    Log.e(logTitle, message)
                    onError(message)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while adding part", e)
                // Falls back to fixed text when the exception carries no message.
                onError(e?.message?: "Unknown exception")

            } finally {
                setLoading(false)
            }
        }
    }

    fun savePart(model: PartsModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) {

        viewModelScope.launch {
            setLoading(true)
            try {

                val genericResponse = safeApiCall { partService.savePart(model) }

                if (genericResponse != null && genericResponse.success) {
                    onSuccess(genericResponse.message)
                } else {
                    // The server's message is only logged here. `onError` always receives the
                    // fixed text that names the part.
                    var message = genericResponse?.message ?: "Failed to save part ${model.name}."
                    Log.e(logTitle, message)
                    onError("Failed to save part ${model.name}.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving part ${model.name}", e)
                onError(e?.message?: "Unknown exception")

            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Reports through the callbacks like `addPart` does. On failure, though, `onError` always gets
     * the fixed text and never the server's message.
     */
    fun deletePart(partID: Int, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val genericResponse = safeApiCall { partService.deletePart(partID) }
                if (genericResponse != null && genericResponse.success) {
                    onSuccess(genericResponse.message)
                } else {
                    val message = genericResponse?.message ?: "Failed to delete part."
                    Log.e(logTitle, message)
                    onError("Failed to delete part.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while deleting part", e)
                onError(e?.message?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Each updater replaces the whole state value with a copy that has one field changed. This
     * assignment is what lets Compose observers see the change.
     */
    fun updateName(name: String) {
        partUiState.value = partUiState.value.copy(name = name)
    }

    fun updateDescription(description: String) {
        partUiState.value = partUiState.value.copy(description = description)
    }

    fun updateCategory(category: String) {
        partUiState.value = partUiState.value.copy(category = category)
    }

    fun updatePrice(price: String) {
        partUiState.value = partUiState.value.copy(price = price)
    }

    fun updateTaxable(taxable: Boolean) {
        partUiState.value = partUiState.value.copy(taxable = taxable)
    }

    /**
     * Starts as an empty `PartUiState()` until `getPart` fills it. Because it is a `var`, other
     * code can swap in a new state object, and code that keeps a reference to the old one would
     * stop seeing updates.
     */
    var partUiState = mutableStateOf(PartUiState())

}
