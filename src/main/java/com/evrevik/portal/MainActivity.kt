/*
 * Sets up the app's main screen. It first initializes UserCache. A coroutine then fetches the
 * user's theme and syncs the page size. Meanwhile the Compose UI is built under ThemeManager's
 * current theme. If the launch intent marks a message and carries its id, the UI opens that
 * message once, before normal navigation takes over.
 */
package com.evrevik.portal

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.rememberNavController
import com.evrevik.portal.helpers.syncPageSizeFromApi
import com.evrevik.portal.navigation.AppNavigation
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.UserService
import com.evrevik.portal.ui.theme.AppThemes
import com.evrevik.portal.ui.theme.PortalTheme
import com.evrevik.portal.ui.theme.ThemeManager
import com.evrevik.portal.utils.UserCache
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * Created once per activity instance and used only by the initialization coroutine below.
     */
    private val userService = RetrofitClient.createService(UserService::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d("MainActivity", "App starting...")

        // Initialize global UserCache
        UserCache.init(applicationContext)

        // Handle deep links passed as intent extras
        val launchMessageId = intent.getStringExtra("messID")
        // Either extra may be null; navigation below needs type exactly "message" and a non-empty
        // id.
        val launchType = intent.getStringExtra("type")

        // Run background initialization tasks
        lifecycleScope.launch {
            // One failure stops the rest: if the theme fetch or parse throws, the page-size sync
            // is skipped too, and the error is only logged.
            try {
                // Fetch and apply theme
                val themeString = userService.getTheme()
                val themeType = AppThemes.AppThemeType.fromString(themeString)
                ThemeManager.setTheme(themeType)
                Log.d("MainActivity", "Theme loaded: $themeString → $themeType")

                // Sync user's preferred page size
                syncPageSizeFromApi(applicationContext)

            } catch (e: Exception) {
                Log.e("MainActivity", "Initialization error", e)
            }
        }

        // Main content setup
        setContent {
            // Composition starts without waiting for the theme fetch above.
            PortalTheme(ThemeManager.currentTheme) {
                val navController = rememberNavController()

                // Handle deep link navigation on first launch only
                LaunchedEffect(Unit) {
                    if (launchType == "message") {
                        launchMessageId?.let {
                            if (it.isNotEmpty()) {
                                Log.d("MainActivity", "Navigating to message ID: $it")
                                // The folder is always "Inbox", whatever mailbox the message came
                                // from.
                                navController.navigate(
                                    com.evrevik.portal.navigation.RouteBuilder.readMessage("Inbox", it)
                                )
                            }
                        }
                    }
                }

                // Launch main navigation
                AppNavigation(navController = navController)
            }
        }
    }
}
