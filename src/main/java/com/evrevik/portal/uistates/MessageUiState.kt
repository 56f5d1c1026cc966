/*
 * Holds one message's sender, recipient, read flag, folder and text as an immutable value.
 */
package com.evrevik.portal.uistates

data class MessageUiState(
    val messID: Int = 0,
    val toUserID: Int = 0,
    val fromUserID: Int = 0,
    val messRead: Boolean = false,
    val messDate: String = "",
    val folder: String = "",
    val subject: String = "",
    val body: String = ""
)
