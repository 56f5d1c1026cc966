/*
 * Stub server (stubs/server): the endpoints of the app's network/AuthService.kt (sign in). Answers
 * as repository/AccountRepository.kt reads it: a token on success; for a user who must reset the
 * password an error body with isPasswordReset and userId; a refusal for a wrong password.
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*

fun Api.authEndpoints() {
    post("account/Login", anonymous = true) { c ->
        val b = c.obj()
        val user = c.store.userByEmail(b.s("email"))
        when {
            user == null || !c.store.passwordMatches(user, b.s("password") ?: "") ->
                fail("The email or password is incorrect.", 401)
            user.b("accountLocked") == true -> fail("This account is locked.", 403)
            user.b("passwordReset") == true -> json(obj("success" to false, "message" to "The password must be reset.",
                "isPasswordReset" to true, "userId" to user.i("userID")), 403)
            else -> {
                user["lastLogin"] = now()
                b.s("fcmToken")?.takeIf { it.isNotBlank() }?.let { user["fcmToken"] = it }
                json(obj("token" to c.server.tokens.issue(user), "userId" to user.i("userID").toString(),
                    "firstName" to user.s("firstName"), "lastName" to user.s("lastName"), "email" to user.s("email"),
                    "role" to user.s("accessLevel"), "isPasswordReset" to false))
            }
        }
    }
}
