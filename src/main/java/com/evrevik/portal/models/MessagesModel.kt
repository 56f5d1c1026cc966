/*
 * One message with sender and recipient IDs, a read flag, folder and text; the date stays a
 * string, and names and photo URL may be null.
 */
package com.evrevik.portal.models

data class MessagesModel (
    val messID: Int,
    val toUserID: Int,
    val fromUserID: Int,
    val firstName: String?,
    val lastName: String?,
    val photoUrl: String?,
    val messRead: Boolean,
    val messDate: String,
    val folder: String,
    val subject: String,
    val body: String
)
