/*
 * Sealed set of login outcomes, so a when expression covering all four needs no else branch.
 */
package com.evrevik.portal.models

sealed class LoginResult {
    object Success : LoginResult()
    /**
     * The only outcome that carries data, the numeric user ID.
     */
    data class PasswordReset(val userID: Int) : LoginResult()
    object InvalidCredentials : LoginResult()
    object ServerError : LoginResult()
}
