/*
 * Holds settings as an immutable record in which every field except settingsID defaults to null,
 * meaning not set.
 */
package com.evrevik.portal.uistates

/**
 * Change one value with copy(), which keeps the others.
 */
data class SettingsUiState(
    val settingsID: Int = 1,
    val startYear: String? = null,
    val endYear: String? = null,
    val taxPercentage: Double? = null,
    val merchantPercentage: Double? = null,
    val address1: String? = null,
    val address2: String? = null,
    val city: String? = null,
    val state: String? = null,
    val zip: String? = null,
    val siteVersion: String? = null,
    val androidVersion: String? = null
)
