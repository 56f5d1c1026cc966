/*
 * Stub server (stubs/server): user accounts as the users/ and client/ user endpoints share them:
 * new users, temporary passwords (mailed to the outbox), lock, save, delete and the checks on
 * e-mails and passwords.
 */
package com.evrevik.portal.stub

import com.google.gson.JsonObject
import java.security.SecureRandom

val emailPattern = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
private val random = SecureRandom()

/** Refuses (400, errors by field) an e-mail that is blank, malformed or another user's. */
fun Store.checkEmail(email: String?, field: String = "email", exceptUserID: Int? = null) {
    val e = email?.trim().orEmpty()
    val problem = when {
        e.isEmpty() -> "Email is required."
        !emailPattern.matches(e) -> "Enter a valid email address."
        userByEmail(e)?.let { it.i("userID") != exceptUserID } == true -> "This email is already in use."
        else -> null
    }
    if (problem != null) throw Refusal(400, problem, mapOf(field to problem))
}

/** Refuses (400, errors by field) a blank new password or one its confirmation doesn't match. */
fun checkNewPassword(password: String?, confirm: String?, field: String = "password") {
    val errors = LinkedHashMap<String, String>()
    if (password.isNullOrBlank()) errors[field] = "Password is required."
    else if (password.length < 6) errors[field] = "The password must be at least 6 characters."
    if (confirm != null && confirm != password) errors["confirmPassword"] = "The passwords don't match."
    if (errors.isNotEmpty()) throw Refusal(400, errors.values.first(), errors)
}

/** Makes a user of [level] for the person [parentID]. */
fun Store.newUser(parentID: String, firstName: String, lastName: String, email: String, password: String,
                  timeZone: String?, level: String): JsonObject {
    val u = users.insert(obj(
        "parentID" to parentID, "firstName" to firstName.trim(), "lastName" to lastName.trim(), "email" to email.trim(),
        "timeZone" to (timeZone?.takeIf { it.isNotBlank() } ?: "Central Standard Time"), "accessLevel" to level,
        "accountLocked" to false, "theme" to "style.default.premium", "dateAdded" to now(), "passwordReset" to false,
        "pageSize" to 10, "mainView" to "OpenWO", "woView" to "OpenWO", "quoteView" to "OpenQuote",
    ))
    setPassword(u, password)
    return u
}

/** Gives the user a temporary password to change at the next sign-in, and mails it to them. */
fun Store.sendTemporaryPassword(user: JsonObject) {
    val chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789"
    val password = (1..10).map { chars[random.nextInt(chars.length)] }.joinToString("")
    setPassword(user, password)
    user["passwordReset"] = true
    send(user.s("email") ?: "", "Your temporary password",
        "Sign in with the temporary password $password and choose a new password.")
}

/** The user of a users/ or client/ management call, refused unless the caller may manage them. */
fun Call.managedUser(id: Int?): JsonObject {
    allow(AccessLevels.ADMIN, AccessLevels.MANAGER)
    val u = store.users[id] ?: throw Refusal(404, "User not found.")
    if (access == AccessLevels.MANAGER && u.s("accessLevel") == AccessLevels.ADMIN)
        throw Refusal(403, "A manager can't change an administrator.")
    return u
}

/** SaveUser (EditUserRequest): names, time zone and access level. */
fun Call.saveUser(): Reply {
    val b = obj()
    val u = managedUser(b.i("userID"))
    requireFields(b, "firstName" to "First name", "lastName" to "Last name")
    val level = b.s("accessLevel")?.takeIf { it.isNotBlank() }
    if (level != null && level !in AccessLevels.ALL) throw Refusal(400, "Unknown access level $level.", mapOf("accessLevel" to "Unknown access level."))
    if (level == AccessLevels.ADMIN && access != AccessLevels.ADMIN) throw Refusal(403, "Only an administrator can make administrators.")
    u["firstName"] = b.s("firstName")!!.trim()
    u["lastName"] = b.s("lastName")!!.trim()
    b.s("timeZone")?.takeIf { it.isNotBlank() }?.let { u["timeZone"] = it }
    level?.let { u["accessLevel"] = it }
    return ok("User saved.")
}

fun Call.lockUser(locked: Boolean): Reply {
    val u = managedUser(obj().i("id"))
    if (u.i("userID") == myID) throw Refusal(400, "You can't lock your own account.")
    u["accountLocked"] = locked
    return ok(if (locked) "User locked." else "User unlocked.")
}

fun Call.resetUser(): Reply {
    val u = managedUser(obj().i("id"))
    store.sendTemporaryPassword(u)
    return ok("A temporary password was sent to ${u.s("email")}.")
}

fun Call.deleteUser(id: Int): Reply {
    val u = managedUser(id)
    if (u.i("userID") == myID) throw Refusal(400, "You can't delete your own account.")
    store.users.remove(id)
    store.techs.removeWhere { it.i("userID") == id }
    store.messages.removeWhere { it.i("_owner") == id }
    return ok("User deleted.")
}
