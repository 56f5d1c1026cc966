/*
 * Holds the employee screens' state and runs their EmployeeService calls in viewModelScope: a
 * paged list, a search, one employee, and add, save, move and delete. Listing and searching share
 * _currentPage, _totalPages and _totalCount, and setPage picks which of the two reloads a page by
 * whether searchValue holds text. getEmployee copies a fetched employee into employeeUiState,
 * which the update functions then edit one field at a time. Each call sets loading to true and
 * clears it in a finally block. Results reach the UI through the flows or through the caller's
 * onSuccess and onError callbacks.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.EmployeesModel
import com.evrevik.portal.models.MoveEmployeeModel
import com.evrevik.portal.models.response.ApiErrorResponse
import com.evrevik.portal.network.EmployeeService
import com.evrevik.portal.uistates.EmployeeUiState
import com.evrevik.portal.utils.SafeApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class EmployeesViewModel(
    private val employeeService: EmployeeService, userPreferences: UserPreferences
) : BaseViewModel(userPreferences) {

    // StateFlow for the fetched employee (null until loaded)
    private val _employee = MutableStateFlow<EmployeesModel?>(null)
    /**
     * getEmployee sets this together with _currentEmployee, and clears both when the fetch returns
     * null or throws.
     */
    val employee: StateFlow<EmployeesModel?> = _employee

    // State for the current employee.
    private val _currentEmployee = mutableStateOf<EmployeesModel?>(null)
    /**
     * Holds the same value as employee, exposed as Compose State instead of a flow.
     */
    val currentEmployee: State<EmployeesModel?> = _currentEmployee

    // StateFlow for the current page of employees
    private val _employees = MutableStateFlow<List<EmployeesModel>>(emptyList())
    val employees: StateFlow<List<EmployeesModel>> = _employees

    /**
     * 1-based page index read by both loadEmployees and searchEmployees; setPage only accepts
     * values in 1..totalPages.
     */
    private val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage

    /**
     * Derived from the last response's totalCount. It becomes 0 when that count is 0, and then
     * setPage accepts no page at all.
     */
    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> = _totalCount

    /**
     * The field name and value are sent as-is to the search call. The field starts as
     * "FirstName", the first of the employees list's search fields.
     */
    var searchField = mutableStateOf("FirstName")
    /**
     * When this is blank, setPage reloads the plain list instead of running a search.
     */
    var searchValue = mutableStateOf("")
    /**
     * Editable copy of one employee's fields, filled by getEmployee and changed through the update
     * functions below.
     */
    var employeeUiState = mutableStateOf(EmployeeUiState())

    val logTitle: String = "EmployeeViewModel"

    /** Set by setPage so the next searchEmployees call keeps the chosen page. */
    private var keepSearchPage = false

    /**
     * Ignores pages outside 1..totalPages, so nextPage on the last page and previousPage on page 1
     * do nothing. For example, with totalPages 3, setPage(4) leaves currentPage and the list
     * unchanged.
     */
    fun setPage(page: Int) {
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            // While searchValue holds text, the page is loaded from the search results.
            if (searchValue.value.isNotBlank()) {
                // Without this flag, searchEmployees would reset the page to 1, and every page
                // turn over search results would reload page 1.
                keepSearchPage = true
                searchEmployees()
            } else {
                loadEmployees()
            }
        }
    }

    // The list screens' Previous/Next buttons; setPage keeps them within 1..totalPages.
    fun nextPage() = setPage(_currentPage.value + 1)

    fun previousPage() = setPage(_currentPage.value - 1)

    fun loadEmployees() {
        // A call made while any load is in progress is dropped rather than queued. Loading is
        // cleared in finally, so it is false again once this coroutine ends, whether it succeeded
        // or threw.
        if (loading.value) return
        viewModelScope.launch {
            setLoading(true)
            Log.d(logTitle, "Loading paged categories...")
            try {
                val result = safeApiCall {
                    // Reads _currentPage when the coroutine runs, so the page setPage stored just
                    // before is the one fetched.
                    employeeService.getEmployees(_currentPage.value, pageSize)
                }

                if (result != null) {
                    _employees.value = result.employees
                    // Ceiling division: with pageSize 20 and totalCount 45, (45 + 19) / 20 = 3
                    // pages, while a totalCount of 40 gives 59 / 20 = 2.
                    _totalPages.value = (result.totalCount + pageSize - 1) / pageSize
                    _totalCount.value = result.totalCount
                    setNoResults(result.employees.isEmpty())
                    Log.d(logTitle, "Loaded categories: ${result.totalCount}")
                } else {
                    // A null result is shown the same way as an exception: an empty list with the
                    // no-results flag set.
                    _employees.value = emptyList()
                    setNoResults(true)
                    Log.e(logTitle, "API returned null when loading paged categories.")
                }

            } catch (e: Exception) {
                _employees.value = emptyList()
                setNoResults(true)
                Log.e(logTitle, "Exception loading paged categories: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    fun searchEmployees() {
        // A new search starts at page 1. Page turns from setPage keep their page.
        if (!keepSearchPage) _currentPage.value = 1
        // The flag is cleared before the coroutine starts, so it affects only this one call.
        keepSearchPage = false
        viewModelScope.launch {
            setLoading(true)
            // Cleared first so that an earlier no-results value is not kept while this search
            // runs.
            setNoResults(false)
            try {
                val result = safeApiCall {
                    employeeService.searchEmployees(
                        searchField.value, searchValue.value, _currentPage.value, pageSize
                    )
                }
                if (result != null) {
                    _employees.value = result.employees
                    // Uses the same ceiling division as loadEmployees, so page turns over search
                    // results follow the same 1..totalPages range.
                    _totalPages.value =
                        (result.totalCount + pageSize - 1) / pageSize
                    _totalCount.value = result.totalCount
                    setNoResults(result.employees.isEmpty())
                } else {
                    _employees.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Search error", e)
                _employees.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Fetches by ID. On success it fills both employee holders and rebuilds employeeUiState from
     * the fetched fields. On a null result or an exception, the employee holders become null while
     * employeeUiState keeps whatever it held before.
     */
    fun getEmployee(employeeID: String) {
        viewModelScope.launch {
            setLoading(true)
            try {

                val employee = safeApiCall {
                    employeeService.getEmployee(employeeID)
                }

                if (employee != null) {
                    _employee.value = employee
                    _currentEmployee.value = employee

                    // A new EmployeeUiState replaces the old one whole, so edits made through the
                    // update functions before this fetch finishes are overwritten.
                    employeeUiState.value = EmployeeUiState(
                        employeeID = employee.employeeID,
                        firstName = employee.firstName,
                        lastName = employee.lastName,
                        address1 = employee.address1,
                        address2 = employee.address2,
                        city = employee.city,
                        state = employee.state,
                        zip = employee.zip,
                        email = employee.email,
                        notes = employee.notes,
                        isEmployee = employee.isEmployee,
                        birthdate = employee.birthdate,
                        ssn = employee.ssn,
                        payRate = employee.payRate,
                        phoneType = employee.phoneType,
                        phoneName = employee.phoneName,
                        customName = employee.customName,
                        phoneExtension = employee.phoneExtension
                    )
                } else {
                    // fetched null
                    _employee.value = null
                    _currentEmployee.value = null
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Error fetching employee $employeeID: ${e.message}", e)
                _employee.value = null
                _currentEmployee.value = null
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * onSuccess gets the server's message only when the response is non-null and its success is
     * true. Otherwise onError gets the server's message, a fixed text when the response is null,
     * or the exception's message.
     */
    fun addEmployee(
        model: EmployeesModel, onSuccess: (String) -> Unit, onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { employeeService.addEmployee(model) }

                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    val errorMessage = response?.message ?: "Failed to add client."
                    Log.e(logTitle, errorMessage)
                    onError(errorMessage)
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
     * The errorMapper passed to SafeApi.execute gathers field-level errors from the error body
     * into fieldErrors. When the save is not successful, these go to onValidationErrors ahead of
     * any general message, and onError is used only when there are no field errors.
     */
    fun saveEmployee(
        model: EmployeesModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit,
        onValidationErrors: (Map<String, String>) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            val fieldErrors = mutableMapOf<String, String>()

            val response = SafeApi.execute<ApiErrorResponse>(MutableStateFlow(null),
                apiCall = { employeeService.saveEmployee(model) },
                errorMapper = { error -> error.errors?.let { fieldErrors.putAll(it) } })

            try {
                // The order of checks matters: a successful response wins even if fieldErrors were
                // filled, then field errors, then the response message or a fixed fallback.
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else if (fieldErrors.isNotEmpty()) {
                    onValidationErrors(fieldErrors)
                } else {
                    (response?.message ?: "Failed to save employee. Please try again.").let(onError)
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Error saving employee: ${e.message}", e)
                "An unexpected error occurred.".let(onError)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Uses the same callback pattern as addEmployee, taking a MoveEmployeeModel as the request
     * body.
     */
    fun moveEmployee(
        model: MoveEmployeeModel, onSuccess: (String) -> Unit, onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { employeeService.moveEmployee(model) }

                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    val errorMessage =
                        response?.message ?: "Failed to move employee."
                    Log.e(logTitle, errorMessage)
                    onError("Failed to move employee.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while moving employee", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * A non-null unsuccessful response sends the server's own message to onError, and only a null
     * response falls back to the fixed retry text. Exceptions are logged and reported with a
     * generic message rather than the exception's text.
     */
    fun deleteEmployee(employeeID: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { employeeService.deleteEmployee(employeeID) }
                if (response != null) {
                    if (response.success) {
                        onSuccess(response.message)
                    } else {
                        onError(response.message)
                    }
                } else {
                    "Failed to delete employee. Please try again.".let(onError)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error deleting employee: ${e.message}", e)
                "An unexpected error occurred.".let(onError)
            } finally {
                setLoading(false)
            }
        }
    }

    // Update functions that modify specific fields in the Employee UI state
    fun updateFirstName(firstName: String) {
        // Each update builds a new state with copy and assigns it, so Compose readers of
        // employeeUiState see the change; changing a field in place would not notify them.
        employeeUiState.value = employeeUiState.value.copy(firstName = firstName)
    }

    fun updateLastName(lastName: String) {
        employeeUiState.value = employeeUiState.value.copy(lastName = lastName)
    }

    fun updateAddress1(address1: String) {
        employeeUiState.value = employeeUiState.value.copy(address1 = address1)
    }

    fun updateAddress2(address2: String) {
        employeeUiState.value = employeeUiState.value.copy(address2 = address2)
    }

    fun updateCity(city: String) {
        employeeUiState.value = employeeUiState.value.copy(city = city)
    }

    fun updateState(state: String) {
        employeeUiState.value = employeeUiState.value.copy(state = state)
    }

    fun updateZip(zip: String) {
        employeeUiState.value = employeeUiState.value.copy(zip = zip)
    }

    fun updateEmail(email: String) {
        employeeUiState.value = employeeUiState.value.copy(email = email)
    }

    fun updateNotes(notes: String) {
        employeeUiState.value = employeeUiState.value.copy(notes = notes)
    }

    fun updateBirthdate(birthdate: String) {
        employeeUiState.value = employeeUiState.value.copy(birthdate = birthdate)
    }

    fun updateSSN(ssn: String) {
        employeeUiState.value = employeeUiState.value.copy(ssn = ssn)
    }

    /**
     * Unlike the other updates, this takes a Double, so turning the text field's input into a
     * number is left to the caller.
     */
    fun updatePayRate(payRate: Double) {
        employeeUiState.value = employeeUiState.value.copy(payRate = payRate)
    }

}
