/*
 * Checks how AuthorizationInterceptor sets the Authorization header. It runs the interceptor
 * against a hand-made Interceptor.Chain and captures the request passed on. A stored token is sent
 * as "Bearer " plus the token; no token, or a blank one, sends no header.
 */
package com.evrevik.portal.network

import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class AuthorizationInterceptorTest {
    /** Runs the interceptor on one request and gives back the request it passed on. */
    private fun sentRequest(): Request {
        var sent: Request? = null
        val original = Request.Builder().url("http://localhost/users/GetUser/1").build()
        // A dynamic proxy implements only request and proceed; any other Chain method throws,
        // which fails the test if the interceptor calls it.
        val chain = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Interceptor.Chain::class.java)) { _, method, args ->
            when (method.name) {
                "request" -> original
                "proceed" -> {
                    sent = args[0] as Request
                    // proceed must return a Response, and OkHttp's builder requires request,
                    // protocol, code and message to build one.
                    Response.Builder().request(sent!!).protocol(Protocol.HTTP_1_1).code(200).message("OK").build()
                }
                else -> throw UnsupportedOperationException(method.name)
            }
        } as Interceptor.Chain
        AuthorizationInterceptor().intercept(chain)
        return sent!!
    }

    /**
     * TokenManager keeps the token between tests, so each test starts with none.
     */
    @After
    fun clear() = TokenManager.clearToken()

    @Test
    fun aStoredTokenIsSentAsBearer() {
        TokenManager.saveToken("a.b.c")
        assertEquals("Bearer a.b.c", sentRequest().header("Authorization"))
    }

    @Test
    fun noTokenSendsNoHeader() {
        assertNull(sentRequest().header("Authorization"))
        // A token of spaces only counts as no token.
        TokenManager.saveToken("  ")
        assertNull(sentRequest().header("Authorization"))
    }
}
