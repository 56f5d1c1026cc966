/*
 * Settings address record; settingsID defaults to 1 and address2 is optional.
 */
package com.evrevik.portal.models

data class SettingsAddressModel(
    val settingsID: Int = 1,
    val address1: String,
    val address2: String? = null,
    val city: String,
    val state: String,
    val zip: String,
)
