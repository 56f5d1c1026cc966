/*
 * Backs the client screens by loading a paged client list or paged search results, fetching one
 * client into editable form state, and sending lookup, add, register, save, move and delete
 * requests to ClientService. The plain list and the search share _currentPage, _totalPages and
 * _totalCount. setPage picks which of the two reloads by checking searchValue, and passes the
 * chosen page to searchClients through keepSearchPage. Write operations report back through
 * callbacks supplied by the caller rather than through state. getClient fills both client holders
 * and clientUiState, whose update methods then change one field at a time.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.ClientsModel
import com.evrevik.portal.models.LookupClientModel
import com.evrevik.portal.models.LookupResultModel
import com.evrevik.portal.models.MoveClientModel
import com.evrevik.portal.models.response.ClientRegisterResponse
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.network.ClientService
import com.evrevik.portal.uistates.ClientUiState
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The loading and noResults flags, safeApiCall and pageSize used below are not declared in this
 * class and come through BaseViewModel.
 */
class ClientsViewModel(
    private val clientService: ClientService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences) {

    /**
     * Holds the client fetched by getClient as a StateFlow for collectors. It is always assigned
     * together with _currentClient, so the two carry the same value.
     */
    private val _client = MutableStateFlow<ClientsModel?>(null)
    val client: StateFlow<ClientsModel?> = _client

    /**
     * Holds the same client as _client, exposed as Compose State so composables can read it
     * directly.
     */
    private val _currentClient = mutableStateOf<ClientsModel?>(null)
    val currentClient: State<ClientsModel?> = _currentClient

    private val _clients = MutableStateFlow<List<ClientsModel>>(emptyList())
    val clients: StateFlow<List<ClientsModel>> = _clients

    /**
     * 1-based page number shared by loadClients and searchClients, so turning pages works the same
     * way for the plain list and for search results.
     */
    private val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage

    /**
     * Starts at 1 so that setPage(1) is accepted before any load has finished. After that it is
     * recomputed from each response's totalCount.
     */
    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> = _totalCount

    /**
     * Used to turn loosely typed response data into models by writing it to JSON and reading it
     * back as the target class. It also parses error bodies.
     */
    private val gson = Gson()

    /** Set by setPage so the next searchClients call keeps the chosen page. */
    private var keepSearchPage = false

    /**
     * With totalPages = 3, setPage(0) and setPage(4) do nothing. setPage(2) stores 2 before the
     * reload starts, so the reload requests page 2.
     */
    fun setPage(page: Int) {
        // Pages are 1-based. Out-of-range pages are ignored without reloading.
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            // While searchValue holds text, the page is loaded from the search results.
            if (searchValue.value.isNotBlank()) {
                // The flag must be set before searchClients runs. Without it, that call would
                // reset the page to 1 before requesting.
                keepSearchPage = true
                searchClients()
            } else {
                loadClients()
            }
        }
    }

    /**
     * Tag passed to every Log call in this class.
     */
    val logTitle = "ClientViewModel"

    fun loadClients() {
        // A call made while any load is running is dropped, not queued. The running load reads the
        // current page only when its request starts, and reloads if the page changed meanwhile.
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)
            Log.d(logTitle, "Loading paged categories...")
            // The page is captured once so the finally block can compare it with whatever page is
            // current when the request ends.
            val page = _currentPage.value
            try {
                val response = safeApiCall { clientService.getClients(page, pageSize) }
                if (response != null) {
                    _clients.value = response.clients
                    // Ceiling division. With totalCount = 45 and pageSize = 20, (45 + 19) / 20 = 3
                    // pages. With totalCount = 0 the result is 0, so setPage accepts no page until
                    // a later load returns results.
                    _totalPages.value = ((response.totalCount + pageSize - 1) / pageSize)
                    _totalCount.value = response.totalCount
                    setNoResults(response.clients.isEmpty())
                    Log.d(logTitle, "Loaded categories: ${response.totalCount}")
                } else {
                    _clients.value = emptyList()
                    setNoResults(true)
                    Log.e(logTitle, "API returned null when loading paged categories.")
                }
            } catch (e: Exception) {
                _clients.value = emptyList()
                setNoResults(true)
                Log.e(logTitle, "Exception loading paged categories: ${e.message}", e)
            } finally {
                // Loading is cleared before the check below. Otherwise the recursive loadClients
                // call would meet the loading guard and return without reloading.
                setLoading(false)
                if (_currentPage.value != page) loadClients()
            }
        }
    }

    fun searchClients() {
        // A new search starts at page 1. Page turns from setPage keep their page.
        if (!keepSearchPage) _currentPage.value = 1
        // The flag is cleared on every call, so a single setPage affects only the search it
        // triggers.
        keepSearchPage = false
        viewModelScope.launch {
            setLoading(true)
            // Clears the empty-result state left by an earlier search while this request runs.
            setNoResults(false)

            try {
                val response = safeApiCall {
                    // _currentPage is read when the request is built, which is after the possible
                    // reset to 1 at the top of this method.
                    clientService.searchClients(searchField.value, searchValue.value, _currentPage.value, pageSize)
                }
                if (response != null){
                    _clients.value = response.clients
                    _totalPages.value = ((response.totalCount + pageSize - 1) / pageSize)
                    _totalCount.value = response.totalCount
                    setNoResults(response.clients.isEmpty())
                } else {
                    _clients.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Search error", e)
                _clients.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Both client holders and the edit form are updated only after the request returns. Loading
     * stays raised for the whole call.
     */
    fun getClient(clientID: String) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val client = safeApiCall {
                    clientService.getClient(clientID)
                }

                if (client != null) {
                    _client.value = client
                    _currentClient.value = client

                    // Fills the edit form from the fetched client so that edits start from the
                    // server's values. The null and error branches below leave the form unchanged.
                    clientUiState.value = ClientUiState(
                        clientID = client.clientID,
                        type = client.type,
                        companyName = client.companyName,
                        firstName = client.firstName,
                        lastName = client.lastName,
                        address1 = client.address1,
                        address2 = client.address2,
                        city = client.city,
                        state = client.state,
                        zip = client.zip,
                        email = client.email,
                        notes = client.notes,
                        flagged = client.flagged,
                        isEmployee = client.isEmployee
                    )
                } else {
                    _client.value = null
                    _currentClient.value = null
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Error fetching client $clientID: ${e.message}", e)
                _client.value = null
                _currentClient.value = null
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Calls the service directly instead of through safeApiCall, reads the raw HTTP response, and
     * leaves the loading flag untouched. Every outcome is reported through onResult with a success
     * flag and a message.
     */
    fun lookupClient(
        clientID: String,
        onResult: (success: Boolean, message: String, client: LookupResultModel?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val response = clientService.lookupClient(LookupClientModel(clientID))

                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null && body.success) {
                        // body.data is serialised back to JSON and parsed as LookupResultModel,
                        // converting the loosely typed payload into the model.
                        val client = gson.fromJson(gson.toJson(body.data), LookupResultModel::class.java)
                        onResult(true, body.message, client)
                    } else {
                        onResult(false, body?.message ?: "Unknown error", null)
                    }
                } else {
                    val errorBody = response.errorBody()?.string()
                    // The error body is parsed for a server message. If parsing fails or yields no
                    // message, the fallback below is used. For example, status 404 with an
                    // unreadable body gives "Failed to reach server: 404".
                    val errorMsg = try {
                        gson.fromJson(errorBody, GenericResponse::class.java)?.message
                    } catch (_: Exception) { null }

                    onResult(false, errorMsg ?: "Failed to reach server: ${response.code()}", null)
                }

            } catch (e: Exception) {
                // Transport or parsing failures land here and are reported with the exception's
                // localized message.
                onResult(false, "Exception: ${e.localizedMessage}", null)
            }
        }
    }



    /**
     * Calls onSuccess with the server's message only when the response is non-null and reports
     * success. Any other outcome calls onError.
     */
    fun addClient(
        model: ClientsModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { clientService.addClient(model) }
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    val msg = response?.message ?: "Failed to add client."
                    Log.e(logTitle, msg)
                    onError(msg)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while adding client", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * On success, onSuccess receives the server message and the new client ID taken from the
     * response data.
     */
    fun registerClient(model: ClientsModel, onSuccess: (String, String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { clientService.registerClient(model) }
                if (response?.success == true) {
                    // The data payload goes through a JSON round trip to read it as
                    // ClientRegisterResponse.
                    val json = gson.toJson(response.data)
                    val data = gson.fromJson(json, ClientRegisterResponse::class.java)
                    // A success response whose clientID is blank is still passed to onError, so
                    // callers only ever receive a non-blank ID.
                    if (data.clientID.isNotBlank()) {
                        onSuccess(response.message, data.clientID)
                    } else {
                        onError("Client registered, but no ID returned.")
                    }
                } else {
                    val msg = response?.message ?: "Failed to add client."
                    Log.e(logTitle, msg)
                    onError(msg)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while adding client", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Same flow as addClient, calling the save endpoint.
     */
    fun saveClient(
        model: ClientsModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { clientService.saveClient(model) }
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    val msg = response?.message ?: "Failed to save client."
                    Log.e(logTitle, msg)
                    // The server's message is only logged. The callback always receives the fixed
                    // text.
                    onError("Failed to save client.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving client", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Same flow as saveClient, calling the move endpoint. On failure, the server message goes to
     * the log and the fixed text goes to onError.
     */
    fun moveClient(
        model: MoveClientModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { clientService.moveClient(model) }
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    val msg = response?.message ?: "Failed to move client."
                    Log.e(logTitle, msg)
                    onError("Failed to move client.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while moving client", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Unlike save and move, a response with success false passes the server's own message to
     * onError.
     */
    fun deleteClient(
        clientID: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    clientService.deleteClient(clientID)
                }

                if (response != null) {
                    if (response.success) {
                        onSuccess(response.message)
                    } else {
                        onError(response.message)
                    }
                } else {
                    onError("Failed to delete client. Please try again.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error deleting client: ${e.message}", e)
                // Exception details reach only the log. The caller gets the generic message.
                onError("An unexpected error occurred.")
            } finally {
                setLoading(false)
            }
        }
    }

    //client search bar
    var searchField = mutableStateOf("CompanyName")
    /**
     * searchField is sent as the first search argument and defaults to "CompanyName". A non-blank
     * searchValue makes setPage page through search results instead of the plain list.
     */
    var searchValue = mutableStateOf("")

    //Edit Client
    var clientUiState = mutableStateOf(ClientUiState())
    /**
     * Each updater replaces clientUiState with a copy that changes one field. Assigning the new
     * instance is what lets Compose observers see the edit. These updaters change only the form,
     * and nothing is sent until saveClient is called.
     */
    fun updateType(type: String) {
        clientUiState.value = clientUiState.value.copy(type = type)
    }
    fun updateCompanyName(companyName: String) {
        clientUiState.value = clientUiState.value.copy(companyName = companyName)
    }
    fun updateFirstName(firstName: String) {
        clientUiState.value = clientUiState.value.copy(firstName = firstName)
    }
    fun updateLastName(lastName: String) {
        clientUiState.value = clientUiState.value.copy(lastName = lastName)
    }
    fun updateAddress1(address1: String) {
        clientUiState.value = clientUiState.value.copy(address1 = address1)
    }
    fun updateAddress2(address2: String) {
        clientUiState.value = clientUiState.value.copy(address2 = address2)
    }
    fun updateCity(city: String) {
        clientUiState.value = clientUiState.value.copy(city = city)
    }
    fun updateState(state: String) {
        clientUiState.value = clientUiState.value.copy(state = state)
    }
    fun updateZip(zip: String) {
        clientUiState.value = clientUiState.value.copy(zip = zip)
    }
    fun updateEmail(email: String) {
        clientUiState.value = clientUiState.value.copy(email = email)
    }
    fun updateNotes(notes: String) {
        clientUiState.value = clientUiState.value.copy(notes = notes)
    }
    fun updateFlagged(flagged: String) {
        clientUiState.value = clientUiState.value.copy(flagged = flagged)
    }
}
