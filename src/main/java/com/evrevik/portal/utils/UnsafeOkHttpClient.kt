package com.evrevik.portal.utils

import okhttp3.OkHttpClient

/**
 * The OkHttp client for plain file downloads. With trustAll, it accepts every certificate and host
 * name (see trustManager).
 */
object UnsafeOkHttpClient {
    fun get(trustAll: Boolean): OkHttpClient {
        val builder = OkHttpClient.Builder()
        if (trustAll) {
            builder.sslSocketFactory(unsafeSslSocketFactory, trustManager)
                .hostnameVerifier { _, _ -> true }
        }
        return builder.build()
    }
}
