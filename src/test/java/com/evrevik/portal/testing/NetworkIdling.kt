package com.evrevik.portal.testing

import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import com.evrevik.portal.network.RetrofitClient
import okhttp3.Dispatcher

/**
 * Lets the Compose test rule wait for the app's calls to its server as it waits for composition:
 * idle while no call of RetrofitClient's OkHttp client is running.
 */
class NetworkIdling : IdlingResource {
    private val dispatcher: Dispatcher = RetrofitClient.client.dispatcher
    @Volatile private var callback: IdlingResource.ResourceCallback? = null

    init {
        dispatcher.idleCallback = Runnable { callback?.onTransitionToIdle() }
    }

    override fun getName() = "RetrofitClient's calls"
    override fun isIdleNow() = dispatcher.runningCallsCount() == 0
    override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback) {
        this.callback = callback
    }

    fun register() = IdlingRegistry.getInstance().register(this)
    fun unregister() = IdlingRegistry.getInstance().unregister(this)
}
