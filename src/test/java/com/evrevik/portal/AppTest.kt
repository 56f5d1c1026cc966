/*
 * Runs the app from its first screen against the stub server that StubServerRule starts for each
 * test. Each test signs in, either through the login form or through the rule before launching. It
 * then launches MainActivity and finds nodes by text and content description. It checks the
 * selected drawer entry, the theme, the stored page size, the kept tokens and where a notification
 * leads. Waits poll the semantics tree for up to ten seconds because server calls and preference
 * reads finish after launch.
 */
package com.evrevik.portal

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.ComposeMessageModel
import com.evrevik.portal.network.MessageService
import com.evrevik.portal.network.MyFirebaseMessagingService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.testing.StubServerRule
import com.evrevik.portal.ui.theme.AppThemes
import com.evrevik.portal.ui.theme.ThemeManager
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The whole app from its start: SplashActivity, MainActivity and AppNavigation, against the stub. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Before each test, starts the stub server on a free port and points api_base_url at it. After
     * each test, clears the token and stops the server.
     */
    @get:Rule val stub = StubServerRule()
    /**
     * An empty rule: the activity launched through ActivityScenario sets its own content, and the
     * rule only finds and acts on its nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * ThemeManager is reached without an instance, so a theme one test loads, such as Green, would
     * otherwise carry into the next test.
     */
    @After fun defaultTheme() = ThemeManager.setTheme(AppThemes.AppThemeType.Default)

    /**
     * Defaults to a plain MainActivity start; tests pass the splash screen's next intent or a
     * notification's saved intent instead.
     */
    private fun launch(intent: Intent = Intent(context, MainActivity::class.java)) =
        ActivityScenario.launch<MainActivity>(intent)

    /**
     * Polls until some node shows the text; after 10 000 ms waitUntil throws and the test fails.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun waitForMenu() = compose.waitUntil(10_000) {
        compose.onAllNodes(hasContentDescription("Menu")).fetchSemanticsNodes().isNotEmpty()
    }

    /** Opens the menu and checks that entry is the one selected, that is, its route is on top. */
    private fun assertOn(entry: String) {
        waitForMenu()
        compose.onNodeWithContentDescription("Menu").performClick()
        // isSelectable narrows the match to the drawer entry rather than a screen title with the
        // same text, and scrolling reaches entries below the visible part of the drawer.
        compose.onNode(hasText(entry) and isSelectable()).performScrollTo().assertIsSelected()
    }

    @Test
    fun splashStartsOnLoginAndSigningInLeadsHome() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // setup takes the splash through create, start and resume; the shadow records the intent
        // it started instead of running it.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)

        launch(next)
        waitFor("Enter your email")
        compose.onNode(hasSetTextAction() and hasText("Enter your email")).performTextInput("admin@portal.test")
        compose.onNode(hasSetTextAction() and hasText("Enter your password")).performTextInput("Admin#123")
        compose.onNodeWithText("Sign In").performClick()
        assertOn("Home")
    }

    @Test
    fun aKeptTokenOpensHomeWithTheUsersThemeAndPageSize() {
        // The stub's admin record gets a theme and page size, and the token is kept before launch,
        // so MainActivity opens on Home already signed in.
        stub.server.store.userByEmail("admin@portal.test")!!.apply {
            addProperty("theme", "style.green.premium")
            addProperty("pageSize", 25)
        }
        stub.signInAsAdmin()
        launch()
        assertOn("Home")
        compose.waitUntil(10_000) { ThemeManager.currentTheme == AppThemes.AppThemeType.Green }
        // The page size arrives through UserPreferences' flow some time after launch, so its first
        // value is polled until it reads 25.
        compose.waitUntil(10_000) { runBlocking { UserPreferences(context).pageSizeFlow.first() } == 25 }
    }

    @Test
    fun eachMenuEntryReachesItsScreenAndSignOutEndsOnLogin() {
        stub.signInAsAdmin()
        // A device token is kept so the end of the test can check that signing out clears it.
        TokenManager.saveFcmToken("device-token")
        launch()
        // Home comes last, so the loop ends where the launch began and the sign-out below starts
        // from Home.
        for (entry in listOf("Work Orders", "Quotes", "Clients", "Employees", "Users", "Vendors", "Items",
            "Parts", "Categories", "Contact Titles", "Payments", "Locations", "Contacts", "Notes",
            "Attachments", "Phones", "Messages", "Financial", "Expenses", "Expense Categories", "Payroll",
            "Log", "Profile", "Settings", "Home")) {
            waitForMenu()
            compose.onNodeWithContentDescription("Menu").performClick()
            compose.onNode(hasText(entry) and isSelectable()).performScrollTo().performClick()
            // assertOn opens the drawer again to read the selection, which is why the next line
            // closes it.
            assertOn(entry)
            compose.onNodeWithContentDescription("Menu").performClick() // the drawer is open: closes it
        }

        waitForMenu()
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Sign Out").performScrollTo().performClick()
        waitFor("Enter your email")
        assertNull(TokenManager.getToken())
        // The device token is polled rather than asserted at once, unlike the token checked just
        // above.
        compose.waitUntil(10_000) { TokenManager.getFcmToken() == null }
    }

    @Test @Config(qualifiers = "h2000dp") // tall enough that the message shows below the folders
    fun theDeviceTokenIsKeptAndAMessageNotificationOpensThatMessage() {
        // The tech sends a message through the app's own MessageService, so a real messID exists
        // for the notification to point at.
        stub.signInAsTech()
        runBlocking {
            RetrofitClient.createService(MessageService::class.java)
                .composeMessage(ComposeMessageModel(1, 0, "Parts order", "<p>Parts arrive Monday.</p>"))
        }
        // The single stored message whose _owner is 1 is the one just sent; its messID goes into
        // the notification's data.
        val messID = stub.server.store.messages.where { it.get("_owner").asInt == 1 }.single().get("messID").asString
        stub.signInAsAdmin()

        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onNewToken("device-token")
        assertEquals("device-token", TokenManager.getFcmToken())
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // A message with no data still posts a notification, titled Notification.
        service.onMessageReceived(RemoteMessage.Builder("portal@fcm").build())
        assertEquals("Notification", shadowOf(notifications.allNotifications.single()).contentTitle) // no title sent
        service.onMessageReceived(RemoteMessage.Builder("portal@fcm").setData(
            mapOf("title" to "New message", "body" to "Parts order", "type" to "message", "messID" to messID)).build())
        // There is still one notification: the second post replaced the first rather than adding
        // another.
        val notification = notifications.allNotifications.single() // the one before is replaced
        assertEquals("New message", shadowOf(notification).contentTitle)

        // Launching the notification's content intent opens MainActivity on that message, shown by
        // its subject and a Reply action.
        launch(shadowOf(notification.contentIntent).savedIntent)
        waitFor("Parts order")
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasContentDescription("Reply")).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
