package com.evrevik.portal.utils

import android.util.Log
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import retrofit2.Response

/**
 * Runs a call whose success and error bodies share one shape E (success, message, field errors).
 * The body is read as E either way; an error body is also kept in errorState and handed to
 * errorMapper. A failed call or an unreadable body gives null.
 */
object SafeApi {
    val gson = Gson()

    suspend inline fun <reified E : Any> execute(
        errorState: MutableStateFlow<E?>,
        noinline apiCall: suspend () -> Response<*>,
        errorClass: Class<E> = E::class.java,
        noinline errorMapper: (E) -> Unit = {}
    ): E? = try {
        val response = apiCall()
        if (response.isSuccessful) {
            response.body()?.let { gson.fromJson(gson.toJsonTree(it), errorClass) }
        } else {
            response.errorBody()?.string()?.takeIf { it.isNotBlank() }
                ?.let { gson.fromJson(it, errorClass) }
                ?.also { error ->
                    errorState.value = error
                    errorMapper(error)
                }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("SafeApi", "Call failed: ${e.message}", e)
        null
    }
}
