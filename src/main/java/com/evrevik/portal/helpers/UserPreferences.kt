package com.evrevik.portal.helpers

import android.content.Context
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class UserPreferences(private val context: Context) {

    /**
     * Emits 12 until a page size is stored, then each stored change.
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
