/*
 * Carries one user's account record (identity, login and lock state, theme, paging sizes and view
 * strings) as immutable data that is compared by value.
 */
package com.evrevik.portal.models

data class UserModel(
    val userID: Int,
    val parentID: String,
    val fcmToken: String? = null,
    val firstName: String,
    val lastName: String,
    val email: String,
    val password: String? = null,
    val passwordSalt: String? = null,
    val timeZone: String,
    val photoUrl: String? = null,
    val accessLevel: String,
    val accountLocked: Boolean,
    val theme: String,
    val dateAdded: String? = null,
    val lastLogin: String? = null,
    val passwordReset: Boolean,
    val pageSize: Int? = null,
    val desktopPagerSize: Int? = null,
    val mobilePagerSize: Int? = null,
    val mainView: String? = null,
    val clientView: String? = null,
    val addWoView: String? = null,
    val editWoView: String? = null,
    val woView: String? = null,
    val addQuoteView: String? = null,
    val editQuoteView: String? = null,
    val quoteView: String? = null,
    val profileView: String? = null,
    val clearFields: String? = null
)
