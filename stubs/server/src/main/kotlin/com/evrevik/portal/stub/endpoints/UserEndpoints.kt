/*
 * Stub server (stubs/server): the endpoints of the app's network/UserService.kt: passwords
 * (change, forced reset, forgot), users (list, search, add, save, lock, reset, access level,
 * delete, register), the signed-in user's e-mail, avatar, theme, preferences and FCM token.
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*
import com.evrevik.portal.stub.AccessLevels.ADMIN
import com.evrevik.portal.stub.AccessLevels.CLIENT
import com.evrevik.portal.stub.AccessLevels.MANAGER
import com.google.gson.JsonObject

/** The users an administrator or manager lists (a manager doesn't see administrators). */
private fun Call.listedUsers(): List<JsonObject> {
    allow(ADMIN, MANAGER)
    return store.users.where { access == ADMIN || it.s("accessLevel") != ADMIN }
}

/** The user a call about "my" account names, refused unless it is the caller or the caller is an administrator. */
private fun Call.selfOrAdmin(id: Int?): JsonObject {
    val u = store.users[id ?: myID] ?: throw Refusal(404, "User not found.")
    if (u.i("userID") != myID && access != ADMIN) throw Refusal(403, "You can only change your own account.")
    return u
}

fun Api.userEndpoints() {
    post("users/ChangePassword") { c ->
        val b = c.obj()
        val u = c.selfOrAdmin(b.i("userID"))
        if (!c.store.passwordMatches(u, b.s("currentPassword") ?: ""))
            throw Refusal(400, "The current password is incorrect.", mapOf("currentPassword" to "The current password is incorrect."))
        checkNewPassword(b.s("password"), b.s("confirmPassword"), "newPassword")
        c.store.setPassword(u, b.s("password")!!)
        u["passwordReset"] = false
        ok("Password changed.")
    }

    // The forced change after a sign-in that answered isPasswordReset: no token yet.
    post("users/ResetPassword", anonymous = true) { c ->
        val b = c.obj()
        val u = c.store.users[b.i("userID")] ?: return@post notFound("User")
        if (u.b("passwordReset") != true) return@post fail("This user has no password reset pending.", 403)
        // Under the field name the app's ChangePassword screen reads, as for users/ChangePassword.
        checkNewPassword(b.s("password"), b.s("confirmPassword"), "newPassword")
        c.store.setPassword(u, b.s("password")!!)
        u["passwordReset"] = false
        ok("Password saved. Sign in with the new password.")
    }

    post("users/ForgotPassword", anonymous = true) { c ->
        val b = c.obj()
        val u = c.store.userByEmail(b.s("email")) ?: c.store.users[b.i("userID")?.takeIf { it > 0 }]
            ?: return@post fail("No user has that email address.", 404)
        c.store.sendTemporaryPassword(u)
        ok("A temporary password was sent to ${u.s("email")}.")
    }

    // Read by the forced password change too, before there is a token: then only for that user.
    get("users/GetUser/{id}", anonymous = true) { c ->
        val u = c.store.users[c.pInt("id")]
        when {
            c.user == null && u?.b("passwordReset") != true -> fail("Sign in first.", 401)
            u == null -> notFound("User")
            else -> json(userJson(u))
        }
    }

    post("users/SaveUser") { c -> c.saveUser() }

    post("users/AddUser") { c ->
        c.allow(ADMIN, MANAGER)
        val b = c.obj()
        requireFields(b, "firstName" to "First name", "lastName" to "Last name", "password" to "Password")
        c.store.checkEmail(b.s("email"))
        checkNewPassword(b.s("password"), null)
        val level = b.s("accessLevel")?.takeIf { it in AccessLevels.ALL }
            ?: throw Refusal(400, "Choose an access level.", mapOf("accessLevel" to "Choose an access level."))
        if (level == ADMIN && c.access != ADMIN) throw Refusal(403, "Only an administrator can make administrators.")
        val parent = c.store.people[b.s("parentID")] ?: return@post notFound("Client or employee")
        val u = c.store.newUser(parent.s("peopleID")!!, b.s("firstName")!!, b.s("lastName")!!, b.s("email")!!,
            b.s("password")!!, b.s("timeZone"), level)
        ok("User added.", obj("userID" to u.i("userID")))
    }

    post("users/Reset") { c -> c.resetUser() }
    post("users/Lock") { c -> c.lockUser(true) }
    post("users/Unlock") { c -> c.lockUser(false) }
    delete("users/DeleteUser/{id}") { c -> c.deleteUser(c.pInt("id")) }

    get("users/SearchUsers") { c ->
        paged(c, "users", search(c.listedUsers(), c.q("searchField"), c.q("searchValue")).map { userJson(it) })
    }

    get("users/GetTheme") { c -> text(c.me.s("theme")?.takeIf { it.isNotBlank() } ?: "style.default.premium") }

    post("users/ChangeEmail") { c ->
        val b = c.obj()
        val u = c.selfOrAdmin(b.i("userID"))
        c.store.checkEmail(b.s("email"), exceptUserID = u.i("userID"))
        u["email"] = b.s("email")!!.trim()
        ok("Email address changed.")
    }

    get("users/EmailExists", anonymous = true) { c -> text((c.store.userByEmail(c.q("email")) != null).toString()) }

    get("users/GetAccessLevel") { c -> text(c.access) }

    post("users/RegisterUser", anonymous = true) { c ->
        val b = c.obj()
        val client = c.store.people[b.s("parentID")]?.takeIf { it.b("isEmployee") != true }
            ?: return@post fail("No client has that account number.", 404)
        requireFields(b, "firstName" to "First name", "lastName" to "Last name")
        c.store.checkEmail(b.s("email"))
        checkNewPassword(b.s("password"), b.s("confirmPassword"))
        c.store.newUser(client.s("peopleID")!!, b.s("firstName")!!, b.s("lastName")!!, b.s("email")!!,
            b.s("password")!!, b.s("timeZone"), CLIENT)
        ok("Your account is ready. Sign in with your email and password.")
    }

    delete("users/DeleteAvatar") { c ->
        c.store.removeFile(c.store.fileOf(c.me.s("photoUrl"))?.key)
        c.me["photoUrl"] = null
        ok("Avatar deleted.")
    }

    post("users/SaveAvatar") { c ->
        val f = c.file() ?: return@post fail("Choose an image to upload.")
        c.store.removeFile(c.store.fileOf(c.me.s("photoUrl"))?.key)
        val url = c.store.fileUrl(c.store.putFile(f.filename ?: "avatar", f.contentType, f.bytes))
        c.me["photoUrl"] = url
        json(obj("success" to true, "message" to "Avatar saved.", "fileUrl" to url))
    }

    get("users/GetAvatar") { c -> json(obj("avatarUrl" to (c.me.s("photoUrl") ?: ""))) }

    get("users/GetParentID") { c -> text(c.me.s("parentID") ?: "") }

    post("users/SavePreferences") { c ->
        val b = c.obj()
        val u = c.selfOrAdmin(b.i("userID")?.takeIf { it > 0 })
        b.s("timeZone")?.takeIf { it.isNotBlank() }?.let { u["timeZone"] = it }
        b.s("theme")?.takeIf { it.isNotBlank() }?.let { u["theme"] = it }
        b.i("pageSize")?.takeIf { it > 0 }?.let { u["pageSize"] = it }
        ok("Preferences saved.")
    }

    get("users/GetUserPreferences") { c -> json(obj("pageSize" to (c.me.i("pageSize") ?: 10))) }

    get("users/GetUsers") { c -> paged(c, "users", c.listedUsers().map { userJson(it) }) }

    post("users/SaveFcmToken") { c ->
        val b = c.obj()
        c.selfOrAdmin(b.i("userID")?.takeIf { it > 0 })["fcmToken"] = b.s("fcmToken")
        ok("Token saved.")
    }

    post("users/SaveAccessLevel") { c ->
        c.allow(ADMIN)
        val b = c.obj()
        val u = c.store.users[b.i("id")] ?: return@post notFound("User")
        val level = b.s("accessLevel")?.takeIf { it in AccessLevels.ALL } ?: return@post fail("Unknown access level.")
        if (u.i("userID") == c.myID && level != ADMIN) return@post fail("You can't lower your own access level.")
        u["accessLevel"] = level
        ok("Access level saved.")
    }
}
