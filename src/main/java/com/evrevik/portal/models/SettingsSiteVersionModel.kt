/*
 * Pairs required site and Android version strings under a settings ID that defaults to 1.
 */
package com.evrevik.portal.models

data class SettingsSiteVersionModel(
    val settingsID: Int = 1,
    val siteVersion: String,
    val androidVersion: String
)
