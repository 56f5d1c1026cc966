/*
 * Carries one message's sender, recipient, subject and body as an immutable value.
 */
package com.evrevik.portal.models

data class ComposeMessageModel(
    val toUserID: Int,
    val fromUserID: Int,
    val subject: String,
    val body: String
)
