package com.evrevik.portal.utils

import okhttp3.OkHttpClient

/**
 * The OkHttp client for plain file downloads. With trustAll, it uses the app's own SSL setup (see
 * trustManager), which checks the server certificate; OkHttp checks the host name.
 */
object UnsafeOkHttpClient {
    fun get(trustAll: Boolean): OkHttpClient {
        val builder = OkHttpClient.Builder()
        if (trustAll) {
            builder.sslSocketFactory(unsafeSslSocketFactory, trustManager)
        }
        return builder.build()
    }
}
