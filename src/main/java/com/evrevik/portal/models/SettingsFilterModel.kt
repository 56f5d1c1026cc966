/*
 * Start and end years kept as strings; settingsID defaults to 1.
 */
package com.evrevik.portal.models

data class SettingsFilterModel(val settingsID: Int = 1, val startYear: String, val endYear: String)
