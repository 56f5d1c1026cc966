/*
 * Stores the list page size in a Preferences DataStore and refreshes it from the server.
 * syncPageSizeFromApi fetches the user's preferences and writes pageSize through setPageSize, so
 * collectors of pageSizeFlow receive the new value. HTTP errors, an empty body and exceptions are
 * each only logged, leaving the stored size unchanged.
 */
package com.evrevik.portal.helpers

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.UserService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class UserPreferences(private val context: Context) {

    /**
     * Emits 12 until a size has been stored.
     */
    val pageSizeFlow: Flow<Int> =
        context.dataStore.data.map { prefs ->
            prefs[UserPreferencesKeys.PAGE_SIZE] ?: 12
        }

    suspend fun setPageSize(value: Int) {
        context.dataStore.edit { prefs ->
            prefs[UserPreferencesKeys.PAGE_SIZE] = value
        }
    }
}

/**
 * The delegate yields one DataStore per process for "user_prefs", so every UserPreferences
 * instance shares it.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_prefs")

suspend fun syncPageSizeFromApi(context: Context) {
    val tag = "UserPreferences"
    try {
        val service = RetrofitClient.createService(UserService::class.java)
        val response = service.getUserPreferences()

        if (response.isSuccessful) {
            val user = response.body()
            if (user != null) {
                val prefs = UserPreferences(context)
                prefs.setPageSize(user.pageSize)
                Log.d(tag, "Page size synced from API: ${user.pageSize}")
            } else {
                Log.w(tag, "API returned empty response body for user")
            }
        } else {
            Log.e(tag, "Failed to fetch user preferences: ${response.code()} ${response.message()}")
        }
    } catch (e: Exception) {
        Log.e(tag, "Exception syncing page size: ${e.localizedMessage}", e)
    }
}
