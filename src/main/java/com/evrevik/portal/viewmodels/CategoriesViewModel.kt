/*
 * Lists, searches, pages through and edits categories through CategoryService, and exposes the
 * results to Compose as StateFlow and State values. The three listing calls
 * (loadNonPagedCategories, loadCategories and searchCategories) all write the categories flow and
 * the inherited loading and no-results flags, so whichever request finishes last sets what is
 * shown. setPage sends the chosen page to either the search or the plain listing, depending on
 * whether searchValue is blank. getCategory fills currentCategory and seeds categoryUiState, which
 * updateName then edits. The add, save and delete calls report their outcome only through the
 * callbacks passed in.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.CategoriesModel
import com.evrevik.portal.network.CategoryService
import com.evrevik.portal.uistates.CategoryUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * loading, setLoading, setNoResults, safeApiCall and pageSize are inherited from BaseViewModel,
 * which is built with userPreferences.
 */
class CategoriesViewModel(private val categoryService: CategoryService, userPreferences: UserPreferences) : BaseViewModel(userPreferences) {
    /**
     * Written only by getCategory, which sets it back to null when the fetch throws or returns
     * null.
     */
    private val _currentCategory = mutableStateOf<CategoriesModel?>(null)

    val currentCategory: State<CategoriesModel?> = _currentCategory

    private val _categories = MutableStateFlow<List<CategoriesModel>>(emptyList())
    val categories: StateFlow<List<CategoriesModel>> = _categories

    /**
     * The page index starts at 1, and the same value is sent for searches as for plain listing.
     */
    private val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage

    /**
     * Starts at 1 so setPage(1) is accepted before any load. A result with totalCount 0 makes it
     * 0, and setPage then ignores every page because the range 1..0 is empty.
     */
    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> = _totalCount

    /**
     * Separate from currentCategory: it changes only through setSelectedCategory and never
     * triggers a request.
     */
    private val _selectedCategory = MutableStateFlow<CategoriesModel?>(null)
    val selectedCategory: StateFlow<CategoriesModel?> = _selectedCategory

    /**
     * A page outside 1..totalPages is dropped without changing currentPage or starting a request.
     */
    fun setPage(page: Int) {
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            // A non-blank search text means the user is paging through search results, so the flag
            // tells searchCategories to keep this page instead of resetting to 1.
            if (searchValue.value.isNotBlank()) {
                searchPageRequested = true
                searchCategories()
            } else {
                // loadCategories returns without fetching if a load is already running, but the
                // new page number stays stored for the next load.
                loadCategories()
            }
        }
    }
    fun setSelectedCategory(category: CategoriesModel?) {
        _selectedCategory.value = category
    }

    var searchValue = mutableStateOf("")
    var categoryUiState = mutableStateOf(CategoryUiState())
    /**
     * One-shot flag: setPage sets it just before calling searchCategories, which reads and clears
     * it. Only page changes keep the current page; a fresh search starts at page 1.
     */
    private var searchPageRequested = false

    val logTitle = "CategoriesViewModel"

    /**
     * Fetches the whole list in one request. totalPages and totalCount are left unchanged, so the
     * paging controls keep whatever an earlier paged load set.
     */
    fun loadNonPagedCategories() {
        // Skips the call while any tracked request is in progress, so repeated taps start no
        // second fetch.
        if (loading.value) return
        viewModelScope.launch {
            setLoading(true)
            Log.d(logTitle, "Loading non-paged categories...")
            try {
                val response = safeApiCall {
                    categoryService.getNonPagedCategories()
                }

                if (response != null) {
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

    /**
     * Requests the page stored in currentPage, using the inherited pageSize, and refreshes the
     * list, page count and total from the response.
     */
    fun loadCategories() {
        if (loading.value) return
        viewModelScope.launch {
            setLoading(true)
            Log.d(logTitle, "Loading paged categories...")
            try {
                val response = safeApiCall {
                    categoryService.getCategories(_currentPage.value, pageSize)
                }

                if (response != null) {
                    _categories.value = response.categories
                    // Round up so a partial last page still counts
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
            }
        }
    }


    /**
     * Resets to page 1 unless setPage asked for a specific page, then searches for the current
     * searchValue text.
     */
    fun searchCategories() {
        // This runs even while another request is active.
        if (!searchPageRequested) _currentPage.value = 1
        searchPageRequested = false
        viewModelScope.launch {
            setLoading(true)
            // Clears the no-results flag first so an earlier empty result is not shown while this
            // search is running.
            setNoResults(false)
            try {
                val response = safeApiCall {
                    categoryService.searchCategories(searchValue.value, _currentPage.value, pageSize)
                }

                if (response != null) {
                    _categories.value = response.categories
                    // Same ceiling division as the paged listing: with pageSize 20 and totalCount
                    // 45, (45 + 19) / 20 = 3 pages.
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

    /**
     * On success it sets both currentCategory and categoryUiState. On failure only currentCategory
     * is cleared, so categoryUiState keeps whatever it held before.
     */
    fun getCategory(categoryID: Int) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val model = safeApiCall {
                    categoryService.getCategory(categoryID)
                }

                if (model != null) {
                    _currentCategory.value = model
                    categoryUiState.value = CategoryUiState(
                        categoryID = model.categoryID,
                        name = model.name
                    )
                } else {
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

    /**
     * onSuccess runs only when a response arrives with its success flag set. A missing response or
     * success false goes to onError with the server message or a default text, and a thrown
     * exception passes its message, or "Unknown exception".
     */
    fun addCategory(model: CategoriesModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    categoryService.addCategory(model)
                }

                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    val message = response?.message ?: "Failed to add category."
                    Log.e(logTitle, message)
                    onError(message)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while adding category", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    fun saveCategory(model: CategoriesModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    categoryService.saveCategory(model)
                }

                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    // The server message, when present, goes only to the log. The callback below
                    // always receives the fixed text naming the model.
                    val message = response?.message ?: "Failed to save category ${model.name}."
                    Log.e(logTitle, message)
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

    fun deleteCategory(categoryID: Int, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    categoryService.deleteCategory(categoryID)
                }

                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    // As with saving, any server message is logged, and onError always gets the
                    // fixed text.
                    val message = response?.message ?: "Failed to delete category."
                    Log.e(logTitle, message)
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

    /**
     * copy builds a new state object, so Compose sees the change while categoryID stays as it was.
     */
    fun updateName(name: String) {
        categoryUiState.value = categoryUiState.value.copy(name = name)
    }
}
