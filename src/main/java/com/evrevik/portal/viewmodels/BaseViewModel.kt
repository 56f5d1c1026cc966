package com.evrevik.portal.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.ui.components.toast.ToastType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import retrofit2.Response

open class BaseViewModel(private val userPreferences: UserPreferences? = null) : ViewModel() {

    // Lista de mesaje; fiecare este un Pair(message, type)
    private val _toastMessages = MutableStateFlow<List<Pair<String, ToastType>>>(emptyList())
    val toastMessages: StateFlow<List<Pair<String, ToastType>>> = _toastMessages

    // Starea de încărcare
    protected val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    // Pentru mesajele de eroare
    protected val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage

    // Alte stări comune
    protected val _noResults = MutableStateFlow(false)
    val noResults: StateFlow<Boolean> = _noResults

    /** Page size încărcată din preferences */
    @JvmField @PublishedApi internal var pageSize: Int = 12
    fun getPageSize(): Int = pageSize

    /** Indică dacă pageSize a fost încărcată din settings */
    protected val _pageSizeReady = MutableStateFlow(false)
    val pageSizeReady: StateFlow<Boolean> = _pageSizeReady

    init {
        observePageSizeSetting()
    }

    /** Observă page size din UserPreferences */
    private fun observePageSizeSetting() {
        // Without preferences, pageSize stays 12 and pageSizeReady never turns true.
        val prefs = userPreferences ?: return
        viewModelScope.launch {
            prefs.pageSizeFlow.collect { size ->
                pageSize = size
                // Stays true after the first emission; later emissions only update pageSize.
                _pageSizeReady.value = true // semnalează că pageSize este setat
            }
        }
    }

    // --------------------------
    // Functii utilitare pentru UI
    // --------------------------
    protected fun setLoading(isLoading: Boolean) { _loading.value = isLoading }
    protected fun setError(message: String?) { _errorMessage.value = message }
    protected fun setNoResults(isEmpty: Boolean) { _noResults.value = isEmpty }
    fun clearError() { _errorMessage.value = null }

    /** Wrapper pentru apelurile API cu gestionare automata a erorilor */
    suspend fun <T> safeApiCall(apiCall: suspend () -> Response<T>): T? {
        // Returns null both on failure and on a successful response with an empty body. Check
        // errorMessage to tell them apart.
        return try {
            val response = apiCall()
            if (response.isSuccessful) response.body() else {
                setError(response.errorBody()?.string() ?: "Unexpected server error")
                null
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            setError("Network error: ${e.localizedMessage ?: "Unknown error"}")
            null
        }
    }

    /** Afișează toast cu tip; dispare automat după 3 secunde */
    fun showToast(message: String?, type: ToastType = ToastType.Info) {
        val pair = message.orEmpty() to type
        // Builds a new list, so the StateFlow sees a changed value and emits.
        _toastMessages.value += pair

        viewModelScope.launch {
            delay(3000)
            // Removes the first equal pair, so two identical toasts expire oldest first. If the
            // toast was already dismissed, nothing is removed.
            _toastMessages.value = _toastMessages.value.toMutableList().apply {
                remove(pair)
            }
        }
    }

    /** Elimină un toast */
    fun dismissToast(index: Int) {
        _toastMessages.value = _toastMessages.value.toMutableList().apply {
            // The index must be within the current list, or removeAt throws
            // IndexOutOfBoundsException.
            removeAt(index)
        }
    }
}
