/*
 * Per-user settings; no field is nullable, so all four are required.
 */
package com.evrevik.portal.models

data class ProfilePreferencesModel(
    val userID: Int,
    val timeZone: String,
    val theme: String,
    val pageSize: Int
)
