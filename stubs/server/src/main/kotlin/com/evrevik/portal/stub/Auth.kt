/*
 * Stub server (stubs/server): sign-in tokens. A JWT signed with HS256 under a secret made at
 * start; its payload carries what the app's network/TokenManager.kt reads (sub, TimeZone,
 * FirstName, LastName). A token is good while its signature holds, it hasn't expired and its user
 * still exists and isn't locked.
 */
package com.evrevik.portal.stub

import com.google.gson.JsonObject
import java.nio.charset.StandardCharsets.UTF_8
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** The access levels, as the app's constants/AccessLevels.kt has them. */
object AccessLevels {
    const val TECH = "Tech"
    const val MANAGER = "Manager"
    const val ADMIN = "Admin"
    const val CLIENT = "Client"
    val ALL = listOf(ADMIN, MANAGER, TECH, CLIENT)
    /** Staff: everyone but client users. */
    val STAFF = arrayOf(ADMIN, MANAGER, TECH)
}

class Tokens {
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val enc = Base64.getUrlEncoder().withoutPadding()
    private val hours = 12L

    fun issue(user: JsonObject): String {
        val nowSec = System.currentTimeMillis() / 1000
        val header = obj("alg" to "HS256", "typ" to "JWT")
        val payload = obj(
            "sub" to (user.i("userID") ?: 0).toString(),
            "email" to user.s("email"),
            "role" to user.s("accessLevel"),
            "TimeZone" to user.s("timeZone"),
            "FirstName" to user.s("firstName"),
            "LastName" to user.s("lastName"),
            "iat" to nowSec,
            "exp" to nowSec + hours * 3600,
        )
        val body = enc.encodeToString(gson.toJson(header).toByteArray(UTF_8)) + "." +
            enc.encodeToString(gson.toJson(payload).toByteArray(UTF_8))
        return body + "." + enc.encodeToString(sign(body))
    }

    /** The user id a token stands for, or null for a forged, expired or malformed one. */
    fun verify(token: String): Int? {
        val parts = token.split(".")
        if (parts.size != 3) return null
        val given = runCatching { Base64.getUrlDecoder().decode(parts[2]) }.getOrNull() ?: return null
        if (!MessageDigest.isEqual(given, sign(parts[0] + "." + parts[1]))) return null
        val payload = runCatching {
            parseJson(String(Base64.getUrlDecoder().decode(parts[1]), UTF_8)).asJsonObject
        }.getOrNull() ?: return null
        val exp = payload.get("exp")?.asLong ?: return null
        if (exp < System.currentTimeMillis() / 1000) return null
        return payload.s("sub")?.toIntOrNull()
    }

    private fun sign(data: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(data.toByteArray(UTF_8))
}
