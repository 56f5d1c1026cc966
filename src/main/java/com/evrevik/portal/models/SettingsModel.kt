/*
 * Immutable record of all settings values; every field except settingsID is nullable and defaults
 * to null, so it can be built with only some values, and settingsID defaults to 1.
 */
package com.evrevik.portal.models

data class SettingsModel(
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
