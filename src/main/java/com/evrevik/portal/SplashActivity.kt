/*
 * Forwards straight to MainActivity and finishes itself, so pressing back from MainActivity never
 * returns here.
 */
package com.evrevik.portal

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity

class SplashActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Launch main activity
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)

        // Remove splash from backstack
        finish()
    }
}
