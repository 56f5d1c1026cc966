/*
 * Stores the auth token and the Firebase messaging token in a private SharedPreferences file and
 * reads user claims straight from the stored token. The user ID, time zone and name getters each
 * split the token on dots, base64url-decode the middle part and parse it as JSON. When that fails
 * they return null or an empty map. The preferences open on first use of the object, so
 * MyApp.getInstance() must already return a context by then.
 */
package com.evrevik.portal.network

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.core.content.edit

import com.evrevik.portal.MyApp
import com.evrevik.portal.objects.TimeZoneMapper
import com.google.firebase.messaging.FirebaseMessaging

import org.json.JSONObject

object TokenManager {
    private const val TOKEN_KEY = "auth_token"
    private val sharedPreferences: SharedPreferences =
        MyApp.getInstance().getSharedPreferences("auth_prefs", Context.MODE_PRIVATE)

    fun saveToken(token: String) {
        sharedPreferences.edit {
            putString(TOKEN_KEY, token)
        }
    }

    fun getToken(): String? {
        return sharedPreferences.getString(TOKEN_KEY, null)
    }

    fun clearToken() {
        sharedPreferences.edit {
            remove(TOKEN_KEY)
        }
    }

    /**
     * Null means there is no token or the payload is unreadable, and -1 means "sub" is absent or
     * not numeric. optInt also converts a numeric string, so {"sub":"42"} gives 42.
     */
    fun getUserId(): Int? {
        val token = getToken() ?: return null

        return try {
            val parts = token.split(".")
            if (parts.size != 3) return null

            // JWT payload is base64url-encoded
            val payload = android.util.Base64.decode(
                parts[1], android.util.Base64.URL_SAFE
            ).toString(Charsets.UTF_8)

            val jsonObject = JSONObject(payload)

            jsonObject.optInt("sub", -1)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getTimeZone(): String? {
        val token = getToken() ?: return null

        return try {
            val parts = token.split(".")
            if (parts.size != 3) return null

            val payload = android.util.Base64.decode(
                parts[1], android.util.Base64.URL_SAFE
            ).toString(Charsets.UTF_8)

            val jsonObject = JSONObject(payload)
            // A missing TimeZone claim passes an empty string to TimeZoneMapper.toIana instead of
            // returning null here.
            val timeZone = jsonObject.optString("TimeZone", "")

            return TimeZoneMapper.toIana(timeZone)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getUserDetails(): Map<String, String> {
        val token = getToken()
        if (token.isNullOrEmpty()) return emptyMap()

        return try {
            val parts = token.split(".")
            if (parts.size != 3) return emptyMap()

            val decodedPayload = android.util.Base64.decode(
                parts[1], android.util.Base64.URL_SAFE
            ).toString(Charsets.UTF_8)

            Log.d("TokenManager", "Decoded Payload: $decodedPayload")

            val jsonObject = JSONObject(decodedPayload)

            // Missing claims fall back to "Unknown" and "User", so a token that lacks both still
            // yields a two-entry map. Only an empty, absent or unreadable token yields an empty
            // map.
            val firstName = jsonObject.optString("FirstName", "Unknown")
            val lastName = jsonObject.optString("LastName", "User")

            mapOf(
                "firstName" to firstName,
                "lastName" to lastName
            )
        } catch (e: Exception) {
            e.printStackTrace()
            emptyMap()
        }
    }

    private const val FCM_TOKEN_KEY = "fcm_token"

    fun saveFcmToken(token: String) {
        sharedPreferences.edit {
            putString(FCM_TOKEN_KEY, token)
        }
    }

    fun getFcmToken(): String? {
        return sharedPreferences.getString(FCM_TOKEN_KEY, null)
    }

    /**
     * The local key is removed in the completion listener whether or not Firebase succeeds, so
     * getFcmToken can still return the old value for a short time after this returns.
     */
    fun clearFcmToken() {
        // Delete token from Firebase
        FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Log.d("TokenManager", "FCM token deleted successfully")
            } else {
                Log.w("TokenManager", "Failed to delete FCM token: ${task.exception?.message}")
            }

            // Clear from local storage
            sharedPreferences.edit {
                remove(FCM_TOKEN_KEY)
            }
        }
    }
}
