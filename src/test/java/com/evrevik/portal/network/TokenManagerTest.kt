/*
 * Builds unsigned JWTs, stores them through TokenManager and checks the claims it reads back. It
 * maps sub to the user ID, the TimeZone name to a zone ID (Central Standard Time to
 * America/Chicago, unknown ones to UTC) and FirstName and LastName to a map. Missing claims give
 * -1 and "Unknown User". A token without three parts gives null and an empty map.
 */
package com.evrevik.portal.network

import android.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenManagerTest {
    private fun jwt(payload: String): String {
        // Each JWT part is URL-safe Base64 on one line; the third part is plain text, so reading
        // claims needs no valid signature.
        fun part(text: String) = Base64.encodeToString(text.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        return "${part("""{"alg":"HS256"}""")}.${part(payload)}.signature"
    }

    @After
    fun clear() = TokenManager.clearToken()

    @Test
    fun claimsAreReadFromTheStoredToken() {
        TokenManager.saveToken(jwt("""{"sub":"42","TimeZone":"Central Standard Time","FirstName":"Ada","LastName":"Lovelace"}"""))

        assertEquals(42, TokenManager.getUserId())
        assertEquals("America/Chicago", TokenManager.getTimeZone())
        assertEquals(mapOf("firstName" to "Ada", "lastName" to "Lovelace"), TokenManager.getUserDetails())
    }

    @Test
    fun missingClaimsFallBack() {
        // No sub claim, no name claims, and a time zone name with no mapping.
        TokenManager.saveToken(jwt("""{"TimeZone":"Tokyo Standard Time"}"""))

        assertEquals(-1, TokenManager.getUserId())
        assertEquals("UTC", TokenManager.getTimeZone())
        assertEquals(mapOf("firstName" to "Unknown", "lastName" to "User"), TokenManager.getUserDetails())
    }

    @Test
    fun aTokenThatIsNotThreePartsGivesNothing() {
        // Two parts instead of header, payload and signature.
        TokenManager.saveToken("header.payload")

        assertNull(TokenManager.getUserId())
        assertNull(TokenManager.getTimeZone())
        assertEquals(emptyMap<String, String>(), TokenManager.getUserDetails())
    }
}
