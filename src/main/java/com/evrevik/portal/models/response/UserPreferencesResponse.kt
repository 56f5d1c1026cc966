/*
 * Holds one user preference, the page size, as an Int.
 */
package com.evrevik.portal.models.response

data class UserPreferencesResponse(
    val pageSize: Int
)
