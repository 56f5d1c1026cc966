/*
 * Holds outgoing mail server settings: sender identity, host, login, port and SSL flag.
 */
package com.evrevik.portal.uistates

data class EmailSettingsUiState(
    val emailID: Int = 1,
    val emailHTML: Boolean = true,
    val emailFromAddress: String = "",
    val emailFromName: String = "",
    val emailHost: String = "",
    val emailUsername: String = "",
    val emailPassword: String = "",
    val emailPortNumber: Int = 0,
    val emailEnableSsl: Boolean = false
)
