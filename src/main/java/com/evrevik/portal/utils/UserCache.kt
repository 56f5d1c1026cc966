package com.evrevik.portal.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * Keeps what the app shows before the server answers (the signed-in user's avatar URL) in private
 * shared preferences. init must run first, as MainActivity does at start.
 */
object UserCache {
    private const val AVATAR_URL_KEY = "avatar_url"
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("user_cache", Context.MODE_PRIVATE)
    }

    fun getAvatarUrl(): String? = preferences.getString(AVATAR_URL_KEY, null)

    fun saveAvatarUrl(url: String) {
        preferences.edit { putString(AVATAR_URL_KEY, url) }
    }
}
