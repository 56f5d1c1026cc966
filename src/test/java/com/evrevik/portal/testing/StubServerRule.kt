package com.evrevik.portal.testing

import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.evrevik.portal.models.LoginResult
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.repository.AccountRepository
import com.evrevik.portal.stub.StubServer
import com.evrevik.portal.ui.theme.PortalTheme
import com.evrevik.portal.utils.UserCache
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * Starts the stub server on a free port for each test and points the app at it (the system
 * property api_base_url, which RetrofitClient reads), with the user cache and FirebaseApp ready
 * as at the app's start (see startFirebase); stops it and signs out afterwards.
 */
class StubServerRule : ExternalResource() {
    lateinit var server: StubServer
    private val idling = NetworkIdling()

    override fun before() {
        // MainActivity does this at start; the user view model reads the cached avatar from it.
        UserCache.init(ApplicationProvider.getApplicationContext())
        startFirebase()
        server = StubServer(0).start()
        System.setProperty("api_base_url", server.url)
        idling.register()
    }

    override fun after() {
        idling.unregister()
        TokenManager.clearToken()
        System.clearProperty("api_base_url")
        server.stop()
    }

    /** Signs in through the app's own AccountRepository, as the login screen does. */
    fun signIn(email: String, password: String): LoginResult = runBlocking {
        AccountRepository(ApplicationProvider.getApplicationContext()).login(email, password)
    }

    fun signInAsAdmin() = signIn("admin@portal.test", "Admin#123")
    fun signInAsTech() = signIn("tech@portal.test", "Tech#123")
    fun signInAsClient() = signIn("client@portal.test", "Client#123")
}

/**
 * Composes the route groups in a NavHost that starts at start, as AppNavigation registers them,
 * and gives back its NavHostController.
 */
fun ComposeContentTestRule.setRoutes(
    start: String,
    routes: NavGraphBuilder.(NavHostController) -> Unit
): NavHostController {
    lateinit var navController: NavHostController
    setContent {
        navController = rememberNavController()
        Host(navController, start, routes)
    }
    return navController
}

@Composable
private fun Host(navController: NavHostController, start: String, routes: NavGraphBuilder.(NavHostController) -> Unit) {
    PortalTheme {
        NavHost(navController = navController, startDestination = start) { routes(navController) }
    }
}
