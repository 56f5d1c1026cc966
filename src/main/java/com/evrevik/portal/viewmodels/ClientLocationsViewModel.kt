/*
 * Backs the client-locations screens: it loads a paged list of one client's locations, searches
 * them by a chosen field, fetches a single location into an editable form, and sends add, save and
 * delete requests through ClientLocationService. Each request runs in a viewModelScope coroutine
 * wrapped in safeApiCall, flips the shared loading flag on and off, and publishes results through
 * StateFlows for the list and paging and Compose state for the form. setClientID should be called
 * before loadLocations or searchLocations, because both send whatever clientID holds at launch
 * time. setPage chooses between the plain list and the search results depending on whether
 * searchValue has text.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.LocationsModel
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.LocationsResponse
import com.evrevik.portal.network.ClientLocationService
import com.evrevik.portal.uistates.LocationUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ClientLocationsViewModel(
    private val clientLocationService: ClientLocationService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences) {

    // Single‐location holder
    private val _currentLocation = mutableStateOf<LocationsModel?>(null)
    /**
     * getLocation writes currentLocation and location together with the same model, so the Compose
     * State and the StateFlow carry the same location.
     */
    val currentLocation: State<LocationsModel?> = _currentLocation

    // Single location exposed as a flow
    private val _location = MutableStateFlow<LocationsModel?>(null)
    val location: StateFlow<LocationsModel?> = _location

    // Paged list of locations (server response)
    private val _locations = MutableStateFlow<List<LocationsModel>>(emptyList())
    val locations: StateFlow<List<LocationsModel>> = _locations

    // Pagination state
    private val _currentPage = MutableStateFlow(1)
    /**
     * Pages are counted from 1; setPage changes this, and searchLocations puts it back to 1 unless
     * keepSearchPage is set.
     */
    val currentPage: StateFlow<Int> = _currentPage

    /**
     * Starts at 1 so that setPage(1) is accepted before any response has arrived; after a response
     * it holds the page count computed from totalCount.
     */
    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    // Total count from server
    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> = _totalCount

    // Search field & value
    var searchField = mutableStateOf("CompanyName")
    var searchValue = mutableStateOf("")

    // Single‐location form state
    var locationUiState = mutableStateOf(LocationUiState())

    /**
     * Tag passed to every Log.e call in this class.
     */
    val logTitle = "ClientLocationsViewModel"

    // Client ID for filtering locations
    private var clientID: String = ""

    /**
     * Only stores the id; it does not reload anything, so the caller must trigger loadLocations or
     * searchLocations afterwards.
     */
    fun setClientID(id: String) {
        clientID = id
    }

    /**
     * Jump to a specific page and reload
     */
    /** Set by setPage so the next searchLocations call keeps the chosen page. */
    private var keepSearchPage = false

    /**
     * Pages outside 1..totalPages are ignored with no reload; with totalPages 3, setPage(4)
     * changes nothing, and when a response reports totalCount 0 the range 1..0 is empty, so every
     * page is rejected.
     */
    fun setPage(page: Int) {
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            // While searchValue holds text, the page is loaded from the search results.
            if (searchValue.value.isNotBlank()) {
                // Without this flag searchLocations would reset the page to 1 and the chosen page
                // would be lost; searchLocations clears the flag as soon as it reads it.
                keepSearchPage = true
                searchLocations()
            } else {
                loadLocations()
            }
        }
    }

    /**
     * Fetch the current page of locations for this client from the server
     */
    fun loadLocations() {
        // While any request has loading set, this call is dropped rather than queued.
        if (loading.value) return
        viewModelScope.launch {
            setLoading(true)
            try {
                // A null result from safeApiCall is handled like an empty page: the list is
                // cleared and noResults is set.
                val response: LocationsResponse? = safeApiCall {
                    clientLocationService.getLocations(
                        clientID,
                        _currentPage.value,
                        pageSize
                    )
                }
                // Total pages come from ceiling division; with a page size of 20 and totalCount
                // 45, (45 + 19) / 20 = 3 pages, and totalCount 40 gives 59 / 20 = 2.
                if (response != null) {
                    _locations.value = response.locations
                    // compute total pages
                    _totalPages.value =
                        ((response.totalCount + pageSize - 1) / pageSize)
                    _totalCount.value = response.totalCount
                    setNoResults(response.locations.isEmpty())
                } else {
                    _locations.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                // Only the list and noResults are reset here; totalPages and totalCount keep the
                // values from the previous successful response.
                _locations.value = emptyList()
                setNoResults(true)
                Log.e(logTitle, "Exception loading paged locations: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Perform a search against the server
     */
    fun searchLocations() {
        // The page reset and the flag clearing happen synchronously before the coroutine starts,
        // so the request sends the page chosen at call time.
        if (!keepSearchPage) _currentPage.value = 1
        keepSearchPage = false
        viewModelScope.launch {
            setLoading(true)
            // noResults is cleared before the request, so an earlier empty result is not shown
            // while the search is running.
            setNoResults(false)
            try {
                val response: LocationsResponse? = safeApiCall {
                    // Searches from the first page, which is reset above.
                    clientLocationService.searchLocations(
                        clientID,
                        searchField.value,
                        searchValue.value,
                        _currentPage.value,
                        pageSize
                    )
                }
                if (response != null) {
                    _locations.value = response.locations
                    _totalPages.value =
                        ((response.totalCount + pageSize - 1) / pageSize)
                    _totalCount.value = response.totalCount
                    setNoResults(response.locations.isEmpty())
                } else {
                    _locations.value = emptyList()
                    setNoResults(true)
                }
            } catch (ex: Exception) {
                Log.e(logTitle, "Search error", ex)
                _locations.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Fetch a single location by ID
     */
    fun getLocation(locationID: Int) {
        // Unlike loadLocations there is no loading check, so repeated calls each start their own
        // request.
        viewModelScope.launch {
            setLoading(true)
            try {
                val model: LocationsModel? = safeApiCall {
                    clientLocationService.getLocation(locationID)
                }
                if (model != null) {
                    _currentLocation.value = model
                    _location.value = model
                    // The form is rebuilt from the fetched model with only these fields copied,
                    // which replaces any edits made through the update functions.
                    locationUiState.value = LocationUiState(
                        locationID = model.locationID,
                        parentID = model.parentID,
                        type = model.type,
                        companyName = model.companyName,
                        firstName = model.firstName,
                        lastName = model.lastName,
                        address1 = model.address1,
                        address2 = model.address2,
                        city = model.city,
                        state = model.state,
                        zip = model.zip,
                        notes = model.notes
                    )
                } else {
                    // When no model comes back, both location holders are cleared but
                    // locationUiState keeps whatever it held before.
                    _currentLocation.value = null
                    _location.value = null
                }
            } catch (ex: Exception) {
                Log.e(logTitle, "Error fetching location $locationID: ${ex.message}", ex)
                _currentLocation.value = null
                _location.value = null
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Add a new location
     */
    fun addLocation(model: LocationsModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        // Exactly one of the two callbacks runs for each call, after the request finishes and
        // before loading is turned off in finally.
        viewModelScope.launch {
            setLoading(true)
            try {
                val response: GenericResponse? = safeApiCall {
                    clientLocationService.addLocation(model)
                }
                // A null response and a response with success false both go to the error branch;
                // with a null response the fallback text is used.
                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    val failMsg = response?.message ?: "Failed to add location."
                    Log.e(logTitle, failMsg)
                    onError(failMsg)
                }
            } catch (ex: Exception) {
                Log.e(logTitle, "Exception while adding location", ex)
                // Exceptions thrown outside safeApiCall end here, and the caller receives the
                // exception message or a generic text when it has none.
                onError(ex.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Save (update) an existing location
     */
    fun saveLocation(model: LocationsModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response: GenericResponse? = safeApiCall {
                    clientLocationService.saveLocation(model)
                }
                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    // The server's message, or the fallback when there is none, goes only to the
                    // log; onError always receives the fixed text.
                    val failMsg = response?.message ?: "Failed to save location."
                    Log.e(logTitle, failMsg)
                    onError("Failed to save location.")
                }
            } catch (ex: Exception) {
                Log.e(logTitle, "Exception while saving location", ex)
                onError(ex.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Delete a location
     */
    fun deleteLocation(locationID: Int, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response: GenericResponse? = safeApiCall {
                    clientLocationService.deleteLocation(locationID)
                }
                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    // As in saveLocation, the server's message is logged while the caller receives
                    // the fixed failure text.
                    val failMsg = response?.message ?: "Failed to delete location."
                    Log.e(logTitle, failMsg)
                    onError("Failed to delete location.")
                }
            } catch (ex: Exception) {
                Log.e(logTitle, "Exception while deleting location", ex)
                onError(ex.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    // UI Update Functions
    fun updateType(type: String) {
        // Each update function copies the whole form state with one field replaced and assigns the
        // new object, which notifies Compose readers of locationUiState; nothing is sent to the
        // server until addLocation or saveLocation is called.
        locationUiState.value = locationUiState.value.copy(type = type)
    }

    fun updateCompanyName(companyName: String) {
        locationUiState.value = locationUiState.value.copy(companyName = companyName)
    }

    fun updateFirstName(firstName: String) {
        locationUiState.value = locationUiState.value.copy(firstName = firstName)
    }

    fun updateLastName(lastName: String) {
        locationUiState.value = locationUiState.value.copy(lastName = lastName)
    }

    fun updateAddress1(address1: String) {
        locationUiState.value = locationUiState.value.copy(address1 = address1)
    }

    fun updateAddress2(address2: String) {
        locationUiState.value = locationUiState.value.copy(address2 = address2)
    }

    fun updateCity(city: String) {
        locationUiState.value = locationUiState.value.copy(city = city)
    }

    fun updateState(state: String) {
        locationUiState.value = locationUiState.value.copy(state = state)
    }

    fun updateZip(zip: String) {
        locationUiState.value = locationUiState.value.copy(zip = zip)
    }

    fun updateNotes(notes: String) {
        locationUiState.value = locationUiState.value.copy(notes = notes)
    }
}
