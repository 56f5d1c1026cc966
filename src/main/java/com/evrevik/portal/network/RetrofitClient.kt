package com.evrevik.portal.network

import com.evrevik.portal.MyApp
import com.evrevik.portal.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Builds the app's REST services. The server's address is the setting R.string.api_base_url; a
 * JVM system property of the same name, where set, takes its place (the host sets it to the port
 * its server took). Plain strings (users/GetTheme) are read as they come, the rest as JSON; every
 * request carries the signed-in user's token through AuthorizationInterceptor.
 */
object RetrofitClient {
    private val baseUrl: String
        get() = System.getProperty("api_base_url")
            ?: MyApp.getInstance().getString(R.string.api_base_url)

    internal val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(AuthorizationInterceptor())
            .build()
    }

    fun <T> createService(service: Class<T>): T =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)

    val authService: AuthService
        get() = createService(AuthService::class.java)
}
