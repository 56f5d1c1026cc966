/*
 * Holds the log text fetched from LogService and lets the screen load or delete it. loadLog fills
 * logContent and puts any exception text into message. deleteLog calls deleteLogResult through
 * safeApiCall, clears the content on success and reports back through the caller's callbacks.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.network.LogService
import kotlinx.coroutines.launch

class LogViewModel(
    internal val logService: LogService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences) {

    /**
     * Read through logContent so Compose redraws on change; it starts empty and is reset to empty
     * after a successful delete.
     */
    private val _logContent = mutableStateOf("")
    val logContent: MutableState<String> get() = _logContent

    val message = mutableStateOf("")

    val logTitle = "LogViewModel"

    fun loadLog() {
        viewModelScope.launch() {
            // Cleared first so an old error does not linger; an unsuccessful response leaves it
            // empty and keeps the previous content.
            message.value = ""
            try {
                val response = logService.getLogContent()
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null && body.success) {
                        _logContent.value = response.body()?.content ?: ""
                    }
                }
            } catch (e: Exception) {
                message.value = "Error: ${e.message}"
                Log.e(logTitle, "Exception loading log: ${e.message}", e)
            }

        }
    }


    fun deleteLog(
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {

        viewModelScope.launch() {
            setLoading(true)
            try {
                val response = safeApiCall {
                    deleteLogResult()
                }

                if (response != null && response.success) {
                    _logContent.value = ""
                    onSuccess(response.message)
                    // Leaving the coroutine here still runs the finally block, so loading is
                    // switched off on every path.
                    return@launch
                }
                else{
                    val errorMsg =  response?.message ?: "Failed to delete log file."
                    Log.e(
                        logTitle,
                        errorMsg
                    )
                    // The caller gets this fixed text, while the server's message, if any, goes
                    // only to the log.
                    onError("Failed to delete log file.")
                }

            } catch (ex: Exception) {
                Log.e(logTitle, "Exception while deleting log file", ex)
                onError(ex.message ?: "Unknown exception")
            }
            finally {
                setLoading(false)
            }
        }
    }
}
