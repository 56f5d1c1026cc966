package com.evrevik.portal.viewmodels

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.evrevik.portal.helpers.UserPreferences
import java.lang.reflect.Proxy
import okhttp3.ResponseBody.Companion.toResponseBody
import org.robolectric.Shadows.shadowOf
import retrofit2.Response

/**
 * A Retrofit service interface answered in the test: each call is recorded as "name[args]" and
 * answered by [answer]. A suspend method's last argument is its continuation; answering at once,
 * without suspending, is allowed.
 */
class FakeService<T>(type: Class<T>, private val answer: (String, List<Any?>) -> Any?) {
    val calls = mutableListOf<String>()
    val service: T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, m, a ->
        if (m.declaringClass == Any::class.java) return@newProxyInstance m.invoke(this, *a.orEmpty())
        val args = a.orEmpty().dropLast(1)
        calls += "${m.name}$args"
        answer(m.name, args)
    })
}

inline fun <reified T> fake(noinline answer: (String, List<Any?>) -> Any?) = FakeService(T::class.java, answer)

fun <T> ok(body: T): Response<T> = Response.success(body)

fun <T> failed(code: Int, body: String): Response<T> = Response.error(code, body.toResponseBody())

fun prefs() = UserPreferences(ApplicationProvider.getApplicationContext())

/** Runs what the view models posted to the main looper (their viewModelScope). */
fun idle() = shadowOf(Looper.getMainLooper()).idle()
