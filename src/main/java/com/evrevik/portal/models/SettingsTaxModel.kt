/*
 * Holds a required tax percentage under a settings ID that defaults to 1.
 */
package com.evrevik.portal.models

data class SettingsTaxModel(
    val settingsID: Int = 1,
    val taxPercentage: Double
)
