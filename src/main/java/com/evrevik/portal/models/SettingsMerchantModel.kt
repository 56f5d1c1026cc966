/*
 * Holds a required merchant percentage under a settings ID that defaults to 1.
 */
package com.evrevik.portal.models

data class SettingsMerchantModel(
    val settingsID: Int = 1,
    val merchantPercentage: Double
)
