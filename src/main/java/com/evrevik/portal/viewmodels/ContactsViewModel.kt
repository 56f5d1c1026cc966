/*
 * Holds the state of a contact list and of one contact's edit form, and sends contact, email and
 * phone changes to ContactService. List loads go through loadContacts or searchContacts, which
 * both fill contacts, totalPages and totalCount from one response. setPage chooses between them by
 * whether searchValue has text, and the keepSearchPage flag carries its page choice into
 * searchContacts. getContact fills currentContact and copies its fields into contactUiState, which
 * the update methods then change field by field. Each network method launches a coroutine in
 * viewModelScope, sets loading around the call, and reports results through state or through
 * onSuccess and onError callbacks.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.ContactEmailsModel
import com.evrevik.portal.models.ContactsModel
import com.evrevik.portal.models.PhonesModel
import com.evrevik.portal.network.ContactService
import com.evrevik.portal.uistates.ContactUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * contactService serves every request here, while userPreferences is only passed on to
 * BaseViewModel.
 */
class ContactsViewModel(
    internal val contactService: ContactService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences) {

    /**
     * Last contact fetched by getContact; it is set to null when that fetch returns nothing or
     * throws.
     */
    private val _currentContact = mutableStateOf<ContactsModel?>(null)
    val currentContact: State<ContactsModel?> = _currentContact

    /**
     * Contacts of the last list load or search, replaced as a whole and emptied on a null response
     * or an exception.
     */
    private val _contacts = MutableStateFlow<List<ContactsModel>>(emptyList())
    val contacts: StateFlow<List<ContactsModel>> = _contacts

    /**
     * Page number sent with the next list request, starting at 1. Being internal, code in the same
     * module can change it without the range check in setPage.
     */
    internal val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage

    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> = _totalCount

    /**
     * Search box text; while it is not blank, setPage sends page turns to searchContacts instead
     * of loadContacts.
     */
    var searchValue = mutableStateOf("")

    val logTitle = "ContactsViewModel"

    /**
     * Editable copy of a contact for the form, filled by getContact and changed by the update
     * methods; edits here leave currentContact unchanged.
     */
    var contactUiState = mutableStateOf(ContactUiState())
    /**
     * Sent as-is to getContacts, so it stays empty until setParentID is called. Setting it
     * does not reload; call loadContacts afterwards.
     */
    internal var parentID: String = ""

    fun setParentID(id: String) {
        parentID = id
    }

    /** Set by setPage so the next searchContacts call keeps the chosen page. */
    private var keepSearchPage = false

    /**
     * Pages outside 1..totalPages are ignored. When totalPages is 0, as after a load with
     * totalCount 0, the range is empty and every page is ignored. The page is stored before the
     * fetch starts, so the request reads the new value.
     */
    fun setPage(page: Int) {
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            // While searchValue holds text, the page is loaded from the search results.
            if (searchValue.value.isNotBlank()) {
                keepSearchPage = true
                // searchContacts reads and resets the flag at once, before its coroutine starts.
                searchContacts()
            } else {
                loadContacts()
            }
        }
    }

    /**
     * Returns at once while loading is set, so a call made during a running request is dropped,
     * not queued.
     */
    fun loadContacts() {
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)
            Log.d(logTitle, "Loading paged contacts...")
            try {
                val response = safeApiCall { 
                    contactService.getContacts(
                        clientID = parentID,
                        page = _currentPage.value,
                        pageSize = pageSize
                    )
                }
                
                // On a null response or an exception only the list and noResults change;
                // totalPages, totalCount and currentPage keep their earlier values.
                if (response != null) {
                    _contacts.value = response.contacts
                    // Round up so a partial last page still counts
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    _totalCount.value = response.totalCount
                    // An empty page sets noResults even when totalCount is above zero.
                    setNoResults(response.contacts.isEmpty())
                    Log.d(logTitle, "Loaded contacts: ${response.totalCount}")
                } else {
                    _contacts.value = emptyList()
                    setNoResults(true)
                    Log.e(logTitle, "API returned null when loading paged contacts.")
                }
            } catch (e: Exception) {
                _contacts.value = emptyList()
                setNoResults(true)
                Log.e(logTitle, "Exception loading paged contacts: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Unlike loadContacts, this has no loading check, so it starts even while another request is
     * running.
     */
    fun searchContacts() {
        // A new search starts at page 1. Page turns from setPage keep their page.
        if (!keepSearchPage) _currentPage.value = 1
        keepSearchPage = false
        viewModelScope.launch {
            setLoading(true)
            // noResults is cleared before the call, so an earlier empty result does not stay shown
            // while this search runs.
            setNoResults(false)

            try {
                val response = safeApiCall { 
                    // The search is scoped to parentID and asks for the current page.
                    searchContactsPage()
                }
                
                if (response != null) {
                    _contacts.value = response.contacts
                    // Example: totalCount 45 with pageSize 20 gives (45 + 19) / 20 = 3 pages;
                    // totalCount 40 gives 59 / 20 = 2; totalCount 0 gives 0.
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    _totalCount.value = response.totalCount
                    setNoResults(response.contacts.isEmpty())
                } else {
                    _contacts.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Search error", e)
                _contacts.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Has no loading check. On a null result or an exception only currentContact is cleared, and
     * contactUiState keeps the earlier contact's fields.
     */
    fun getContact(contactID: Int) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val contact = safeApiCall { contactService.getContact(contactID) }
                if (contact != null) {
                    _currentContact.value = contact
                    // The arguments are positional, so their order must match the ContactUiState
                    // constructor.
                    contactUiState.value = ContactUiState(
                        contact.contactID,
                        contact.firstName,
                        contact.lastName,
                        contact.title,
                        contact.phones,
                        contact.emails,
                    )
                } else {
                    _currentContact.value = null
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error fetching contact: ${e.message}", e)
                _currentContact.value = null
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * On success onSuccess gets the server's message, which may be null. On a failed response
     * onError gets fixed text and the server's message only goes to the log; on an exception it
     * gets the exception message, or "Unknown exception" when that is null.
     */
    fun saveContact(
        model: ContactsModel,
        onSuccess: (msg: String?) -> Unit,
        onError: (err: String) -> Unit,
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { contactService.saveContact(model) }
                // A null response and a response with success false take the same branch.
                if (response?.success == true) {
                    // loading is still set while onSuccess runs; the finally block clears it only
                    // afterwards.
                    onSuccess(response.message)
                } else {
                    Log.e(logTitle, response?.message ?: "Failed to save contact.")
                    onError("Failed to save contact.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving contact", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    fun deleteContact(
        contactID: Int,
        onSuccess: (msg: String?) -> Unit,
        onError: (err: String) -> Unit,
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { contactService.deleteContact(contactID) }
                if (response?.success == true) {
                    // Cleared first, so the reload onSuccess starts isn't skipped.
                    setLoading(false)
                    onSuccess(response.message)
                } else {
                    val msg = "Failed to delete contact."
                    Log.e(logTitle, response?.message ?: msg)
                    onError(msg)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while deleting contact", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Unlike the save and delete methods, a failed response passes the server's own message to
     * onError, with fixed text only when that message is null.
     */
    fun addEmail(
        model: ContactEmailsModel,
        onSuccess: (msg: String?) -> Unit,
        onError: (err: String) -> Unit,
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { contactService.addEmail(model) }
                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    val errMsg = response?.message ?: "Failed to add email."
                    Log.e(logTitle, errMsg)
                    onError(errMsg)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while adding email", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    fun saveEmail(
        model: ContactEmailsModel,
        onSuccess: (msg: String?) -> Unit,
        onError: (err: String) -> Unit,
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { contactService.saveEmail(model) }
                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    // The text names model.name, so the caller can tell which email failed.
                    val msg = "Failed to save email ${model.name}."
                    Log.e(logTitle, response?.message ?: msg)
                    onError(msg)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving email ${model.name}", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    fun deleteEmail(
        emailID: Int,
        onSuccess: (msg: String?) -> Unit,
        onError: (err: String) -> Unit,
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { contactService.deleteEmail(emailID) }
                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    val msg = "Failed to delete email."
                    Log.e(logTitle, response?.message ?: msg)
                    onError(msg)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while deleting email", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Like addEmail, a failed response passes the server's message to onError when it has one.
     */
    fun addPhone(
        model: PhonesModel,
        onSuccess: (msg: String?) -> Unit,
        onError: (err: String) -> Unit,
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { contactService.addPhone(model) }
                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    val msg = response?.message ?: "Failed to add phone."
                    Log.e(logTitle, msg)
                    onError(msg)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while adding phone", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * A failed response gives onError fixed text and logs the server's message.
     */
    fun savePhone(
        model: PhonesModel,
        onSuccess: (msg: String?) -> Unit,
        onError: (err: String) -> Unit,
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { contactService.savePhone(model) }
                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    val msg = "Failed to save phone."
                    Log.e(logTitle, response?.message ?: msg)
                    onError(msg)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving phone", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Same flow as deletePhone's siblings: fixed text to onError on failure, exception message on
     * a throw.
     */
    fun deletePhone(
        phoneID: Int,
        onSuccess: (msg: String?) -> Unit,
        onError: (err: String) -> Unit,
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { contactService.deletePhone(phoneID) }
                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    val msg = "Failed to delete phone."
                    Log.e(logTitle, response?.message ?: msg)
                    onError(msg)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while deleting phone", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Copies the state with these three fields replaced, so the other fields, such as the phones
     * and emails set by getContact, stay as they were.
     */
    fun updateContactInfo(firstName: String, lastName: String, title: String) {
        contactUiState.value = contactUiState.value.copy(firstName = firstName, lastName = lastName, title = title)
    }

    /**
     * Replaces the whole form state, unlike the single-field updates below.
     */
    fun updateContactUiState(state: ContactUiState) {
        contactUiState.value = state
    }

    /**
     * Each single-field update copies the state and changes only its own field.
     */
    fun updateFirstName(firstName: String) {
        contactUiState.value = contactUiState.value.copy(firstName = firstName)
    }

    fun updateLastName(lastName: String) {
        contactUiState.value = contactUiState.value.copy(lastName = lastName)
    }

    fun updateTitle(title: String) {
        contactUiState.value = contactUiState.value.copy(title = title)
    }
}
