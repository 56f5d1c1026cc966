/*
 * Attaches a bearer token to each outgoing request, reading it from TokenManager at call time so a
 * newly stored token applies to the next request.
 */
package com.evrevik.portal.network

import okhttp3.Interceptor
import okhttp3.Response

class AuthorizationInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = TokenManager.getToken()
        val request = chain.request()
        // A null or blank token passes the request through untouched; a token of abc yields the
        // header Authorization: Bearer abc.
        val newRequest = if (!token.isNullOrBlank()) {
            request.newBuilder().addHeader("Authorization", "Bearer $token").build()
        } else {
            request
        }
        return chain.proceed(newRequest)
    }
}
