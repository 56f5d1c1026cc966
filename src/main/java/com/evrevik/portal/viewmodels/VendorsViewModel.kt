package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.VendorsModel
import com.evrevik.portal.network.VendorService
import com.evrevik.portal.uistates.VendorUiState
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * ViewModel responsible for managing all vendor-related UI state and operations.
 *
 * This ViewModel handles:
 *  - Loading paged vendor lists from the backend.
 *  - Performing server-side vendor searches.
 *  - Fetching a single vendor by ID.
 *  - Adding, updating, deleting, and uploading/deleting vendor photos.
 *  - Managing form state through [VendorUiState].
 *
 * It extends [BaseViewModel] to inherit shared loading state and API call handling,
 * while providing vendor-specific functionality.
 *
 * @param vendorService API service used to perform vendor-related network operations.
 * @param userPreferences User preference storage, inherited from [BaseViewModel].
 */
class VendorsViewModel(
    private val vendorService: VendorService,
    userPreferences: UserPreferences
): BaseViewModel(userPreferences)
{
    /**
     * Tag used for every Log call in this class.
     */
    val logTitle = "VendorsViewModel"

    // ------------------------------------------------------------
    // UI State (form fields)
    // ------------------------------------------------------------
    /**
     * Holds all UI-related vendor state, such as form inputs.
     */
    var vendorUiState = mutableStateOf(VendorUiState())

    // ------------------------------------------------------------
    // Current Vendor
    // ------------------------------------------------------------
    /**
     * Stores the currently selected vendor full model, if one has been fetched.
     */
    private val _currentVendor = mutableStateOf<VendorsModel?>(null)
    /**
     * Exposed as read-only State, so only this ViewModel can change the selection.
     */
    val currentVendor: State<VendorsModel?> = _currentVendor

    // ------------------------------------------------------------
    // Paged Vendor List
    // ------------------------------------------------------------
    /**
     * The current page of vendors loaded into memory.
     */
    private val _vendors = MutableStateFlow<List<VendorsModel>>(emptyList())
    /**
     * Read-only view of the list. Callers cannot replace the list directly.
     */
    val vendors: StateFlow<List<VendorsModel>> = _vendors

    /**
     * The currently active page number in the vendor list.
     */
    private val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage

    /**
     * The total number of pages available for vendor paging.
     */
    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    /**
     * Total vendor count reported by the backend.
     */
    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> = _totalCount

    /**
     * Current text used for the server-side vendor search.
     */
    var searchValue = mutableStateOf("")

    /**
     * Set by setPage so the next searchVendors call keeps the chosen page.
     */
    private var keepSearchPage = false
    /**
     * Changes the active page number and reloads vendors.
     *
     * Ensures the requested page is valid before triggering a reload.
     *
     * @param page Page index to load.
     */
    fun setPage(page: Int) {
        // Requests outside 1 to the last computed page count are silently ignored. The bound comes
        // from the most recent load or search, not from a fresh backend count.
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            // While searchValue holds text, the page is loaded from the search results instead of
            // the unfiltered paged list.
            if (searchValue.value.isNotBlank()) {
                keepSearchPage = true
                searchVendors()
            } else {
                loadVendors()
            }
        }
    }

    /**
     * Loads the current page of vendors from the backend.
     * Does nothing while another load is in progress.
     *
     * Steps:
     *  1. Call the paged vendor endpoint.
     *  2. Update vendor list, total pages, and total count.
     *  3. Set the `noResults` flag based on results.
     */
    fun loadVendors() {
        // The busy check runs before the coroutine starts and only guards this method.
        // searchVendors has no such check, so a search and a page load can run at the same time.
        if (loading.value) return
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    vendorService.getVendors(_currentPage.value, pageSize)
                }

                // A null response empties the list and sets noResults, so the UI shows an empty
                // state rather than the old page.
                if (response != null) {
                    _vendors.value = response.vendors
                    // Ceiling division turns the item count into a page count. For example,
                    // totalCount 45 with pageSize 20 gives (45 + 19) / 20 = 3 pages, and
                    // totalCount 0 gives 0 pages. With 0 pages, setPage accepts no page at all.
                    _totalPages.value =
                        (response.totalCount + pageSize - 1) / pageSize
                    _totalCount.value = response.totalCount
                    setNoResults(response.vendors.isEmpty())
                } else {
                    _vendors.value = emptyList()
                    setNoResults(true)
                }
            }
            catch(e: Exception) {
                // On failure the previous vendor list and noResults flag are left as they were.
                // searchVendors clears both instead.
                Log.e(logTitle, "Error loading paged vendors: ${e.message}", e)
            } finally {
                // Clearing the flag in finally matters because the guard in loadVendors returns
                // early while loading is true. Without it, a single thrown exception would block
                // every later load.
                setLoading(false)
            }
        }
    }

    /**
     * Performs a server-side vendor search and updates UI state with the results.
     *
     * If no results are found, the `noResults` flag is set to signal the UI.
     */
    fun searchVendors() {
        if (!keepSearchPage) _currentPage.value = 1
        keepSearchPage = false
        viewModelScope.launch {
            setLoading(true)
            // Resetting noResults first stops a stale empty-result flag from showing while the new
            // search runs.
            setNoResults(false)

            try {
                val response = safeApiCall {
                    // A new search starts at page 1. Page turns from setPage keep their page.
                    vendorService.searchVendors(searchValue.value, _currentPage.value, pageSize)
                }

                if (response != null) {
                    _vendors.value = response.vendors
                    // Search updates the page count but leaves _totalCount unchanged, so
                    // totalCount still reflects the last unfiltered load.
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    setNoResults(response.vendors.isEmpty())
                } else {
                    _vendors.value = emptyList()
                    setNoResults(true)
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Search error", e)
                _vendors.value = emptyList()
                setNoResults(true)
            }
            finally {
                setLoading(false)
            }
        }
    }

    // ------------------------------------------------------------
    // Load Single Vendor
    // ------------------------------------------------------------
    /**
     * Fetches a single vendor by ID and updates:
     *  - `_currentVendor` (backend model)
     *  - `vendorUiState` (form fields)
     *
     * If the vendor is not found, clears the current selection.
     */
    fun getVendor(vendorID: Int) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val vendor = safeApiCall {
                    vendorService.getVendor(vendorID)
                }

                if (vendor != null) {
                    _currentVendor.value = vendor

                    // Sync UI form state with the fetched data
                    vendorUiState.value = VendorUiState(
                        vendorID = vendor.vendorID,
                        name = vendor.name,
                        address1 = vendor.address1 ?: "",
                        address2 = vendor.address2 ?: "",
                        city = vendor.city ?: "",
                        state = vendor.state ?: "",
                        zip = vendor.zip ?: "",
                        phone = vendor.phone ?: "",
                        email = vendor.email ?: "",
                        website = vendor.website ?: "",
                        notes = vendor.notes ?: "",
                        photoUrl = vendor.photoUrl ?: ""
                    )
                } else {
                    // Only the selected model is cleared. vendorUiState keeps whatever form values
                    // it held before.
                    _currentVendor.value = null
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error fetching vendor $vendorID: ${e.message}", e)
                _currentVendor.value = null

            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Uploads a new vendor record to the backend and returns results via callbacks.
     *
     * This function:
     *  - Collects all UI state fields into a Map
     *  - Converts each trimmed value into a RequestBody for multipart upload
     *  - Optionally attaches a photo file
     *  - Calls the addVendor API endpoint with all parts
     *  - Invokes [onSuccess] or [onError] based on the API response
     *
     * @param photoFile Optional file containing vendor photo.
     * @param onSuccess Called with success message when the vendor is added.
     * @param onError Called with error message on failure.
     */
    fun addVendor(
        photoFile: File?,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {

        viewModelScope.launch {
            setLoading(true)

            try {
                // State is read once, so edits typed while the upload runs do not mix into this
                // request.
                val state = vendorUiState.value

                // Build multipart fields
                val fields = mapOf(
                    "Name" to state.name,
                    "Address1" to state.address1,
                    "Address2" to state.address2,
                    "City" to state.city,
                    "State" to state.state,
                    "Zip" to state.zip,
                    "Phone" to state.phone,
                    "Email" to state.email,
                    "Website" to state.website,
                    "Notes" to state.notes
                )
                // Map each UI field into a RequestBody for multipart upload
                val fieldParts = fields.mapValues { (_, value) ->
                    value.trim().toRequestBody("text/plain".toMediaTypeOrNull())
                }
                // Convert local photo file (if provided) into a multipart part
                val photoPart = photoFile?.let { file ->
                    val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
                    // The part name "photo" and the file's own name are both sent.
                    // uploadVendorPhoto uses the same part name.
                    MultipartBody.Part.createFormData("photo", file.name, requestFile)
                }

                val response = safeApiCall {
                    vendorService.addVendor(
                        name = fieldParts["Name"]!!,
                        address1 = fieldParts["Address1"]!!,
                        address2 = fieldParts["Address2"]!!,
                        city = fieldParts["City"]!!,
                        state = fieldParts["State"]!!,
                        zip = fieldParts["Zip"]!!,
                        phone = fieldParts["Phone"]!!,
                        email = fieldParts["Email"]!!,
                        website = fieldParts["Website"]!!,
                        notes = fieldParts["Notes"]!!,
                        photo = photoPart
                    )
                }

                if (response != null) {
                    // The backend message reaches the caller unchanged for both success and
                    // failure.
                    if (response.success)
                        onSuccess(response.message)
                    else
                        onError(response.message)
                } else {
                    // A null result from safeApiCall means the call failed without a usable
                    // response. A fixed message is reported instead.
                    onError("Failed to add vendor. Please try again.")
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Error adding vendor: ${e.message}", e)
                // Only the log gets the exception details. The callback gets a fixed message.
                onError("An unexpected error occurred.")
            } finally {
                setLoading(false)
            }
        }
    }
    /**
     * Saves updated vendor information to the backend.
     *
     * This function sends a `VendorsModel` object containing updated vendor
     * data to the backend for persistence. The call goes through `safeApiCall`.
     *
     * Callback behavior:
     *  - If the backend returns `success = true`, [onSuccess] is called.
     *  - If the response is `null` or `success = false`, [onError] is called.
     *  - If an exception is thrown, [onError] is called with its message.
     *
     * @param model A fully populated `VendorsModel` representing the vendor
     *              to update in the backend database.
     * @param onSuccess Callback fired when the vendor is saved successfully.
     * @param onError Callback fired when the backend call fails or returns an error.
     */
    fun saveVendor(
        model: VendorsModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    vendorService.saveVendor(model)
                }

                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    // The backend's message is logged, but the user gets a fixed message that
                    // names the vendor.
                    val msg = response?.message ?: "Failed to save vendor ${model.name}."
                    Log.e(logTitle, msg)
                    onError("Failed to save vendor ${model.name}.")
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving vendor ${model.name}", e)
                // In saveVendor and deleteVendor the raw exception message goes to the caller. In
                // add, upload and photo delete a fixed text is used instead.
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Deletes a vendor record from the backend by its ID.
     *
     * This function sends a delete request to the backend using the vendor's ID.
     * The call goes through `safeApiCall`.
     *
     * Callback behavior:
     *  - If the backend returns `success = true`, [onSuccess] is called.
     *  - If the response is `null` or `success = false`, [onError] is called.
     *  - If an exception is thrown, [onError] is called with its message.
     *
     * @param vendorID The unique database ID of the vendor to delete.
     * @param onSuccess Callback fired when the delete succeeds.
     * @param onError Callback fired when the delete fails or backend returns an error.
     */
    fun deleteVendor(
        vendorID: Int,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val result = safeApiCall {
                    vendorService.deleteVendor(vendorID)
                }

                if (result != null) {
                    if (result.success) {
                        onSuccess(result.message)
                    } else {
                        // The elvis operator here covers a missing backend message, which is only
                        // logged. The user always sees the fixed text.
                        val msg = result.message ?: "Failed to delete vendor."
                        Log.e(logTitle, msg)
                        onError("Failed to delete vendor.")
                    }

                } else {
                    val msg = "Failed to delete vendor."
                    Log.e(logTitle, msg)
                    onError(msg)
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Exception while deleting vendor", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Uploads a photo for an existing vendor as a multipart request
     * and reports the backend message via [onSuccess] or [onError].
     */
    fun uploadVendorPhoto(
        vendorID: Int,
        file: File,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ){
        viewModelScope.launch {
            setLoading(true)
            try {
                // OkHttp reads the file only when the request body is written. The file must stay
                // in place until the upload call has finished.
                val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
                val photoPart = MultipartBody.Part.createFormData("photo", file.name, requestFile)

                // The vendor ID travels as a plain-text part next to the photo, not in the URL.
                val vendorPart = vendorID.toString().toRequestBody("text/plain".toMediaTypeOrNull())

                val result = safeApiCall {
                    vendorService.uploadVendorPhoto(photoPart, vendorPart)
                }

                if (result != null) {
                    if (result.success) {
                        onSuccess(result.message)
                    } else {
                        onError(result.message)
                    }
                } else {
                    onError("Photo upload failed. Please try again.")
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Exception while uploading photo", e)
                onError("An unexpected error occurred.")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Removes the photo of a vendor and reports the backend message
     * via [onSuccess] or [onError].
     */
    fun deletePhoto(
        vendorID: Int,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ){
        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall {
                    vendorService.deletePhoto(vendorID)
                }
                if (response != null) {
                    if (response.success)
                        onSuccess(response.message)
                    else
                        onError(response.message)
                } else {
                    onError("Failed to delete photo. Please try again.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while deleting photo", e)
                onError("An unexpected error occurred.")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Each update replaces the whole state object with a copy. Assigning a new value to the
     * mutableStateOf is what notifies Compose readers.
     */
    fun updateName(name:String)
    {
        vendorUiState.value = vendorUiState.value.copy(name = name)
    }

    fun updateAddress1(address1:String)
    {
        vendorUiState.value = vendorUiState.value.copy(address1 = address1)
    }


    fun updateAddress2(address2:String)
    {
        vendorUiState.value = vendorUiState.value.copy(address2 = address2)
    }

    fun updateCity(city:String)
    {
        vendorUiState.value = vendorUiState.value.copy(city = city)
    }

    fun updateState(state:String)
    {
        vendorUiState.value = vendorUiState.value.copy(state = state)
    }

    fun updateZip(zip:String)
    {
        vendorUiState.value = vendorUiState.value.copy(zip = zip)
    }

    fun updatePhone(phone:String)
    {
        vendorUiState.value = vendorUiState.value.copy(phone = phone)
    }

    fun updateEmail(email:String)
    {
        vendorUiState.value = vendorUiState.value.copy(email = email)
    }

    fun updateWebsite(website:String)
    {
        vendorUiState.value = vendorUiState.value.copy(website = website)
    }

    fun updateNotes(notes:String)
    {
        vendorUiState.value = vendorUiState.value.copy(notes = notes)
    }

    fun updatePhotoUrl(photoUrl:String)
    {
        vendorUiState.value = vendorUiState.value.copy(photoUrl = photoUrl)
    }
}
