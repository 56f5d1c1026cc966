/*
 * Holds the state behind the expense category screens and fills it from ExpenseCategoryService: a
 * paged or full category list with page and count totals, a single category with its editable form
 * state, and create, save and delete calls that report back through callbacks. Every network call
 * runs in viewModelScope inside safeApiCall, with the BaseViewModel loading flag set on before it
 * and off in a finally block. setPage picks loadCategories or searchCategories depending on
 * whether searchValue holds text, and keepSearchPage carries that choice into searchCategories so
 * a page turn is not reset to page 1. updateName edits the form state that getCategory seeds.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.CategoriesModel
import com.evrevik.portal.network.ExpenseCategoryService
import com.evrevik.portal.uistates.CategoryUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * userPreferences is only passed on to BaseViewModel; the service is the sole source of category
 * data here.
 */
class ExpenseCategoriesViewModel(
    private val expenseCategoryService: ExpenseCategoryService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences) {

// ───── Single Category State ─────────────────────────────────────────────────
    private val _currentCategory = mutableStateOf<CategoriesModel?>(null)
    /**
     * Exposed as Compose State rather than StateFlow; set only by getCategory, which clears it to
     * null when the fetch returns null or throws.
     */
    val currentCategory: State<CategoriesModel?> = _currentCategory

    private val _categories = MutableStateFlow<List<CategoriesModel>>(emptyList())
    /**
     * Replaced as a whole by each list load; both failure paths set it to an empty list, so after
     * a failure the list is empty and no-results is true.
     */
    val categories: StateFlow<List<CategoriesModel>> = _categories

    /**
     * 1-based page index, read by loadCategories and searchCategories when they build their
     * request.
     */
    private val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage
    /** Set by setPage so the next searchCategories call keeps the chosen page. */
    private var keepSearchPage = false

    fun setPage(page: Int) {
        // Only pages 1..totalPages are accepted. totalPages starts at 1, so page 1 is valid before
        // any load. If a load is already running, the page value changes now and that page is
        // fetched once the running load finishes.
        if (page in 1.._totalPages.value) {
            // Written before the load starts because loadCategories captures this value as
            // requestedPage and searchCategories sends it in its request.
            _currentPage.value = page
            // While searchValue holds text, the page is loaded from the search results.
            if (searchValue.value.isNotBlank()) {
                keepSearchPage = true
                searchCategories()
            } else {
                loadCategories()
            }
        }
    }

    /**
     * Derived from totalCount by ceiling division in both paged loads; loadNonPagedCategories
     * leaves it and totalCount untouched. A total count of 0 makes it 0, and setPage then accepts
     * no page until a later load raises it.
     */
    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> = _totalCount

    private val _selectedCategory = MutableStateFlow<CategoriesModel?>(null)
    val selectedCategory: StateFlow<CategoriesModel?> = _selectedCategory
    /**
     * Plain setter with no network call; null clears the selection.
     */
    fun setSelectedCategory(category: CategoriesModel?) {
        _selectedCategory.value = category
    }

    /**
     * Search text, read by setPage to choose the search path and by searchCategories as the query.
     */
    var searchValue = mutableStateOf("")
    /**
     * Form state for editing one category, seeded by getCategory and changed by updateName.
     */
    var categoryUiState = mutableStateOf(CategoryUiState())
    val logTitle = "ExpenseCategoriesViewModel"

    fun loadNonPagedCategories() {
        // Returns at once while any load has set the loading flag, so a second call is dropped
        // rather than queued.
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)
            Log.d(logTitle, "Loading non-paged categories...")
            try {
                val response = safeApiCall {
                    expenseCategoryService.getNonPagedCategories()
                }
                if (response != null) {
                    // Fills the list without paging; totalPages, totalCount and currentPage keep
                    // whatever the last paged load set.
                    _categories.value = response.categories
                    setNoResults(response.categories.isEmpty())
                    Log.d(logTitle, "Loaded categories: ${response.categories.size}")
                } else {
                    _categories.value = emptyList()
                    setNoResults(true)
                    Log.e(logTitle, "API returned null when loading non-paged categories.")
                }
            } catch (e: Exception) {
                _categories.value = emptyList()
                setNoResults(true)
                Log.e(logTitle, "Exception loading non-paged categories: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    fun loadCategories() {
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)
            Log.d(logTitle, "Loading paged categories...")
            // Captured before the request so the finally block can tell whether setPage moved the
            // page while this load was in flight.
            val requestedPage = _currentPage.value
            try {
                val response = safeApiCall {
                    expenseCategoryService.getCategories(requestedPage, pageSize)
                }
                if (response != null) {
                    _categories.value = response.categories
                    // Ceiling division: with a pageSize of 10, a total count of 45 gives (45 + 9)
                    // / 10 = 5 pages, and 40 gives 4.
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    _totalCount.value = response.totalCount
                    setNoResults(response.categories.isEmpty())
                    Log.d(logTitle, "Loaded categories: ${response.totalCount}")
                } else {
                    _categories.value = emptyList()
                    setNoResults(true)
                    Log.e(logTitle, "API returned null when loading paged categories.")
                }
            } catch (e: Exception) {
                _categories.value = emptyList()
                setNoResults(true)
                Log.e(logTitle, "Exception loading paged categories: ${e.message}", e)
            } finally {
                setLoading(false)
                // Runs after setLoading(false), so the early return at the top does not block this
                // call. If setPage moved from page 2 to 3 mid-load, page 3 is fetched next, and
                // this repeats until the page stops changing during a load.
                if (_currentPage.value != requestedPage) loadCategories()
            }
        }
    }

    fun searchCategories() {
        // A new search starts at page 1. Page turns from setPage keep their page.
        if (!keepSearchPage) _currentPage.value = 1
        // Cleared before the coroutine starts, so only the one call that setPage makes keeps its
        // page.
        keepSearchPage = false
        // Unlike the load methods there is no loading guard here, so overlapping searches each run
        // and whichever finishes last sets the list and totals.
        viewModelScope.launch {
            setLoading(true)
            // Cleared first so no-results from an earlier search is not shown while this one runs.
            setNoResults(false)
            try {
                val response = safeApiCall {
                    expenseCategoryService.searchCategories(searchValue.value, _currentPage.value, pageSize)
                }
                if (response != null) {
                    _categories.value = response.categories
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    _totalCount.value = response.totalCount
                    setNoResults(response.categories.isEmpty())
                } else {
                    _categories.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Search error", e)
                _categories.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    /*   Getting       */
    fun getCategory(categoryID: Int) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { expenseCategoryService.getCategory(categoryID) }
                if (response != null) {
                    _currentCategory.value = response
                    // Only categoryID and name come from the response; the rest of the new
                    // CategoryUiState keeps its defaults.
                    categoryUiState.value = CategoryUiState(
                        categoryID = response.categoryID,
                        name = response.name
                    )
                } else {
                    // The form state is left unchanged here and in the catch block, so it may
                    // still hold a previously fetched category.
                    _currentCategory.value = null
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error fetching category $categoryID: ${e.message}", e)
                _currentCategory.value = null
            } finally {
                setLoading(false)
            }
        }
    }

    /*   Creation       */
    fun addCategory(
        model: CategoriesModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { expenseCategoryService.addCategory(model) }
                // A non-null response with success false is handled like a null one; onError gets
                // the server message when present, else the fixed fallback text.
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    val msg = response?.message ?: "Failed to add category."
                    Log.e(logTitle, msg)
                    onError(msg)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while adding category", e)
                // An exception without a message is reported as fixed text, so onError always
                // receives a non-null string.
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /*    Updates       */
    fun saveCategory(
        model: CategoriesModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { expenseCategoryService.saveCategory(model) }
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    val msg = response?.message ?: "Failed to save category ${model.name}."
                    Log.e(logTitle, msg)
                    // The caller gets this fixed text in every failure case; the server message,
                    // when present, reaches only the log.
                    onError("Failed to save category ${model.name}.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving category ${model.name}", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /*    Deletion       */
    fun deleteCategory(
        categoryID: Int,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { expenseCategoryService.deleteCategory(categoryID) }
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    val msg = response?.message ?: "Failed to delete category."
                    Log.e(logTitle, msg)
                    // As in saveCategory, onError receives fixed text and any server message goes
                    // only to the log.
                    onError("Failed to delete category.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while deleting category", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /*    Keep UI State Updated       */
    fun updateName(name: String) {
        // copy keeps categoryID and every other field, so only the name changes.
        categoryUiState.value = categoryUiState.value.copy(name = name)
    }
}
