/*
 * Holds a user's ID, name and a photo string that may be null.
 */
package com.evrevik.portal.models

data class UserListModel(
    val userID: Int,
    val userName: String,
    val userPhoto: String?
)
