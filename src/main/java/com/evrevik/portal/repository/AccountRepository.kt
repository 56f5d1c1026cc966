/*
 * Logs a user in through the auth API and reports the outcome as a LoginResult. It first fetches
 * and stores a Firebase messaging token, then sends that token with the email and password. On
 * success it stores the returned auth token in TokenManager. isLoggedIn later judges login state
 * only by whether TokenManager holds a token, and login must run in a coroutine because both steps
 * suspend.
 */
package com.evrevik.portal.repository

import android.content.Context
import android.util.Log
import com.evrevik.portal.models.LoginRequestModel
import com.evrevik.portal.models.LoginResult
import com.evrevik.portal.network.AuthService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.TokenManager
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await
import org.json.JSONObject

class AccountRepository(private val context: Context) {
    private val authService: AuthService = RetrofitClient.authService
    suspend fun login(email: String, password: String): LoginResult {
        // If fetching the token fails, the failure is logged and an empty string is used instead,
        // so the login request still goes out.
        val fcmToken = try {
            val token = FirebaseMessaging.getInstance().token.await()
            TokenManager.saveFcmToken(token)
            token
        } catch (e: Exception) {
            Log.w("FCM", "Failed to get FCM token: ${e.message}")
            ""
        }

        return try {
            val response = authService.login(LoginRequestModel(email, password, fcmToken))

            if (response.isSuccessful) {
                // A 2xx reply whose token is missing or empty is reported as InvalidCredentials,
                // not Success.
                val token = response.body()?.token.orEmpty()
                if (token.isNotEmpty()) {
                    TokenManager.saveToken(token)
                    LoginResult.Success
                } else {
                    LoginResult.InvalidCredentials
                }
            } else {
                // A non-2xx error body is parsed as JSON. If isPasswordReset is true, the result
                // is PasswordReset with userId, or -1 when that field is absent. Malformed JSON
                // throws into the catch and becomes ServerError.
                val errorBody = response.errorBody()?.string()
                if (!errorBody.isNullOrEmpty()) {
                    val json = JSONObject(errorBody)
                    if (json.optBoolean("isPasswordReset", false)) {
                        val userId = json.optInt("userId", -1)
                        return LoginResult.PasswordReset(userId)
                    }
                }
                LoginResult.InvalidCredentials
            }
        } catch (e: Exception) {
            Log.e("API_ERROR", "Exception during login: ${e.message}")
            LoginResult.ServerError
        }
    }

    fun isLoggedIn(): Boolean {
        return TokenManager.getToken() != null
    }


}
