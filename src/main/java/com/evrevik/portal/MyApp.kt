/*
 * Keeps the Application in a static field; getInstance throws if called before onCreate.
 */
package com.evrevik.portal

import android.app.Application

class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: MyApp
        fun getInstance(): MyApp = instance
    }
}
