/*
 * Holds the item list, paging counters, the selected item and the edit form for item screens, and
 * fills them from ItemService calls launched in viewModelScope. Paged loading and search both
 * write the same items, totalPages and totalCount flows, so the request that finishes last decides
 * what the list shows. setPage sends the request to search or to plain loading depending on
 * whether searchValue has text, and the keepSearchPage flag carries the chosen page into
 * searchItems. getItem fills currentItem and seeds itemUiState, which the update functions then
 * edit one field at a time. Add, save and delete report only through their callbacks and leave the
 * list flows unchanged.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.ItemsModel
import com.evrevik.portal.network.ItemService
import com.evrevik.portal.uistates.ItemUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ItemsViewModel(
    private val itemService: ItemService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences) {

    // Define logTitle here
    val logTitle = "ItemsViewModel"

    // State variables for items and selected item
    private val _currentItem = mutableStateOf<ItemsModel?>(null)
    /**
     * Read-only view of the selected item. Only getItem writes it, setting the fetched item, or
     * null on a null response or an exception.
     */
    val currentItem: State<ItemsModel?> get() = _currentItem

    private val _items = MutableStateFlow<List<ItemsModel>>(emptyList())
    val items: StateFlow<List<ItemsModel>> = _items

    // Pagination variables
    private val _currentPage = MutableStateFlow(1) // Expose as StateFlow of Int
    /**
     * Starts at 1. loadItems and searchItems read it when their request runs, so it must be set
     * before either is called.
     */
    val currentPage: StateFlow<Int> = _currentPage

    private val _totalPages = MutableStateFlow(1)
    /**
     * Stays 1 until a paged load or a search returns. It sets the upper bound of the pages that
     * setPage accepts.
     */
    val totalPages: StateFlow<Int> get() = _totalPages

    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> get() = _totalCount

    // Search variables
    var searchValue = mutableStateOf("")

    /**
     * Form state for the edit screen. getItem replaces it as a whole, and the update functions
     * patch it one field at a time.
     */
    var itemUiState = mutableStateOf(ItemUiState())

    /** Set by setPage so the next searchItems call keeps the chosen page. */
    private var keepSearchPage = false

    fun setPage(page: Int) {
        // Pages outside 1..totalPages are ignored. After a result with totalCount 0, totalPages
        // becomes 0 and the range 1..0 is empty, so every call does nothing until a load returns
        // items.
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            // While searchValue holds text, the page is loaded from the search results.
            if (searchValue.value.isNotBlank()) {
                // Must be set before searchItems runs, because searchItems resets the page to 1
                // unless this flag is true.
                keepSearchPage = true
                searchItems()
            } else {
                loadItems()
            }
        }
    }

    // Load all items without paging
    fun loadNonPagedItems() {
        // The guard reads loading synchronously, so a call made while loading is true is dropped,
        // not queued.
        if (loading.value) return // Prevent duplicate calls
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { itemService.getNonPagedItems() }

                if (response != null) {
                    // totalPages and totalCount are not touched here, so they keep the values left
                    // by an earlier paged load or search.
                    _items.value = response.items
                    setNoResults(response.items.isEmpty())
                } else {
                    _items.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error loading non-paged items: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    // Load paged items
    fun loadItems() {
        if (loading.value) return // Prevent duplicate calls
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    itemService.getItems(_currentPage.value, pageSize)
                }

                if (response != null) {
                    _items.value = response.items
                    // Ceiling division: totalCount 45 with pageSize 20 gives (45 + 19) / 20 = 3
                    // pages, and totalCount 40 gives 59 / 20 = 2.
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    _totalCount.value = response.totalCount
                    setNoResults(response.items.isEmpty())
                } else {
                    _items.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error loading paged items: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    // Search items by the current search value
    fun searchItems() {
        // This has no loading guard, unlike the loaders, so it can overlap another request. The
        // last response to arrive wins.
        // A new search starts from the first page.
        if (!keepSearchPage) _currentPage.value = 1
        // Cleared at once, so only the one search that follows setPage keeps its page.
        keepSearchPage = false
        viewModelScope.launch {
            setLoading(true)
            // Clears an earlier no-results flag while the request runs. The outcome below sets it
            // again.
            setNoResults(false)
            try {
                val response = safeApiCall {
                    itemService.searchItems(searchValue.value, _currentPage.value, pageSize)
                }

                if (response != null) {
                    _items.value = response.items
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    _totalCount.value = response.totalCount
                    setNoResults(response.items.isEmpty())
                } else {
                    _items.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                // Unlike the loaders, a failed search also empties the list and flags no results.
                Log.e(logTitle, "Search error", e)
                _items.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }


    // Fetch an item by ID
    fun getItem(itemID: Int) {
        // Runs whatever the loading flag says. On a null response or an exception, currentItem
        // becomes null but itemUiState keeps its earlier contents.
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    itemService.getItem(itemID)
                }
                if (response != null) {
                    _currentItem.value = response
                    // A null price becomes an empty string, so the price field shows blank. The
                    // other fields are copied as they are.
                    itemUiState.value = ItemUiState(
                        itemID = response.itemID,
                        name = response.name,
                        description = response.description,
                        price = response.price?.toString() ?: "",
                        taxable = response.taxable
                    )
                } else {
                    _currentItem.value = null
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error fetching item $itemID: ${e.message}", e)
                _currentItem.value = null
            } finally {
                setLoading(false)
            }
        }
    }

    fun addItem(
        model: ItemsModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    itemService.addItem(model)
                }

                // The success == true check treats a null response like a reported failure. The
                // else branch then falls back to the default message.
                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    val errorMsg = response?.message ?: "Failed to add item."
                    Log.e(logTitle, errorMsg)
                    onError(errorMsg)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while adding item", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    // Save item
    fun saveItem(
        model: ItemsModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    itemService.saveItem(model)
                }

                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    val errorMsg = response?.message ?: "Failed to save item ${model.name}."
                    Log.e(logTitle, errorMsg)
                    // The callback gets this fixed text, while the log line above records the
                    // server's message when there is one.
                    onError("Failed to save item ${model.name}.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving item ${model.name}", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    fun deleteItem(itemID: Int, onSuccess: (String?) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    itemService.deleteItem(itemID)
                }

                // The items flow is not changed here, so the deleted item stays in items until the
                // next load or search.
                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    val errorMsg = response?.message ?: "Failed to delete item."
                    Log.e(logTitle, errorMsg)
                    onError("Failed to delete item.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while deleting item", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    // Update state variables
    fun updateName(name: String) {
        // copy keeps every other field, so edits build on the state that getItem seeded and never
        // change currentItem.
        itemUiState.value = itemUiState.value.copy(name = name)
    }

    fun updateDescription(description: String) {
        itemUiState.value = itemUiState.value.copy(description = description)
    }

    fun updatePrice(price: String) {
        // The price is stored as raw text. It is not parsed or checked here.
        itemUiState.value = itemUiState.value.copy(price = price)
    }

    fun updateTaxable(taxable: Boolean) {
        itemUiState.value = itemUiState.value.copy(taxable = taxable)
    }
}
