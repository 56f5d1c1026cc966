/*
 * Key under which the page size is stored as an Int.
 */
package com.evrevik.portal.helpers

import androidx.datastore.preferences.core.intPreferencesKey

object UserPreferencesKeys {
    val PAGE_SIZE = intPreferencesKey("page_size")
}
