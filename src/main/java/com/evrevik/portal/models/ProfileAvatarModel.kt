/*
 * Pairs a user ID with an optional photo URL, null by default.
 */
package com.evrevik.portal.models

data class ProfileAvatarModel(
    val userID: Int,
    val photoUrl: String? = null
)
