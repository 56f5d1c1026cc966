/*
 * Drives the profile screens through Compose UI tests under Robolectric against a stub server,
 * signed in as the admin before each test. Each test opens one route with setRoutes and
 * profileRoutes, then waits for that screen's button text before it touches anything. It then
 * fills fields, taps buttons and checks the effect in the stub store or with a fresh sign-in. The
 * helpers share the compose rule. field picks editable nodes by their order on screen, click
 * scrolls to a node when it can, and choose opens a dropdown by its shown value. The theme and the
 * stored page size persist beyond a single test, so reset restores them after each one.
 */
package com.evrevik.portal.ui.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.helpers.syncPageSizeFromApi
import com.evrevik.portal.models.LoginResult
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.navigation.profileRoutes
import com.evrevik.portal.stub.i
import com.evrevik.portal.stub.s
import com.evrevik.portal.testing.StubServerRule
import com.evrevik.portal.testing.setRoutes
import com.evrevik.portal.ui.theme.AppThemes
import com.evrevik.portal.ui.theme.ThemeManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule val stub = StubServerRule()
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Getters, not stored values, so each assertion reads the store's current record after a save;
     * the !! fails at once if the seeded record is missing.
     */
    private val admin get() = stub.server.store.users[1]!!
    /**
     * The person record the address screen edits: its city, state and zip change when that screen
     * saves.
     */
    private val home get() = stub.server.store.people["1001"]!!

    /**
     * Signs in before any route is opened, so every screen loads as the admin.
     */
    @Before fun start() {
        stub.signInAsAdmin()
    }

    // The theme and the page-size DataStore outlive a test: back to how they started.
    @After fun reset() = runBlocking {
        ThemeManager.setTheme(AppThemes.AppThemeType.Default)
        UserPreferences(compose.activity).setPageSize(12)
    }

    /**
     * Returns what setRoutes returns, the NavController the account test reads the back stack
     * from; waiting for the button shows the screen has drawn.
     */
    private fun open(route: String, button: String) = compose.setRoutes(route) { profileRoutes(it) }.also { waitFor(button) }

    /**
     * Polls up to 5 seconds until at least one node carries exactly this text, and throws on
     * timeout, failing the test.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(5000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Matches text fields only, indexed in screen order; on the security screen 0, 1 and 2 are the
     * current, new and confirming passwords.
     */
    private fun field(i: Int) = compose.onAllNodes(hasSetTextAction())[i]

    /**
     * performScrollTo throws when the node is not in a scrollable container, so runCatching lets
     * the click go ahead anyway.
     */
    private fun click(text: String) = compose.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()

    /**
     * Dropdowns show their current value: tapping it opens the menu, and the second tap picks the
     * option.
     */
    private fun choose(shown: String, option: String) {
        click(shown)
        click(option)
    }

    @Test
    fun accountSavesTheTypedNameAndLeadsToTheOtherProfileScreens() {
        val nav = open(RouteBuilder.account(), "Save Account")
        // The field is found by its loaded value, so this also waits on the account data having
        // arrived.
        compose.onNodeWithText("Whitfield").performTextReplacement("Whitfield-Ray")
        click("Save Account")
        waitFor("Account saved.")
        assertEquals("Whitfield-Ray", admin.s("lastName"))
        // The view menu leads to the other profile screens; the test passes only once the back
        // stack's top route is the preferences route.
        compose.onNodeWithContentDescription("Choose a view").performClick()
        click("Preferences")
        compose.waitUntil(5000) { nav.currentBackStackEntry?.destination?.route == RouteBuilder.preferences() }
    }

    @Test
    fun addressRefusesABadZipThenSavesWithAStateFromTheList() {
        open(RouteBuilder.address(), "Save Account")
        compose.onNodeWithText("Austin").performTextReplacement("Dallas")
        // A four-digit zip is refused on the client side; the city still reading Austin shows that
        // nothing reached the store.
        compose.onNodeWithText("78701").performTextReplacement("7520")
        click("Save Account")
        waitFor("Enter a valid ZIP code")
        assertEquals("Austin", home.s("city"))

        compose.onNodeWithText("7520").performTextReplacement("75201")
        // The state dropdown shows names, but the store keeps the two-letter code: choosing
        // Oklahoma saves "OK".
        choose("Texas", "Oklahoma")
        click("Save Account")
        waitFor("Address saved.")
        assertEquals("Dallas", home.s("city"))
        assertEquals(listOf("OK", "75201"), listOf(home.s("state"), home.s("zip")))
    }

    @Test
    fun changedPasswordIsTheOneTheNextSignInTakes() {
        open(RouteBuilder.security(), "Save Account")
        // The wrong current password is refused by the server with its own message, not by the
        // form.
        field(0).performTextReplacement("Wrong#123")
        field(1).performTextReplacement("Fresh#456")
        field(2).performTextReplacement("Fresh#456")
        click("Save Account")
        waitFor("The current password is incorrect.")

        // Only the current password is retyped; the new and confirming fields still hold Fresh#456
        // from before.
        field(0).performTextReplacement("Admin#123")
        click("Save Account")
        waitFor("Password changed.")
        // The old password now fails and the new one succeeds, so the change reached the
        // credentials that sign-in checks.
        assertEquals(LoginResult.InvalidCredentials, stub.signIn("admin@portal.test", "Admin#123"))
        assertEquals(LoginResult.Success, stub.signIn("admin@portal.test", "Fresh#456"))
    }

    @Test
    fun changedEmailIsTheOneTheNextSignInTakes() {
        open(RouteBuilder.changeEmail(), "Save Email Address")
        // Another account's address is refused; the field keeps the typed text, which is why the
        // next line finds it by that value.
        compose.onNodeWithText("admin@portal.test").performTextReplacement("client@portal.test")
        click("Save Email Address")
        waitFor("This email is already in use.")

        compose.onNodeWithText("client@portal.test").performTextReplacement("dana@portal.test")
        click("Save Email Address")
        waitFor("Email address changed.")
        assertEquals(LoginResult.InvalidCredentials, stub.signIn("admin@portal.test", "Admin#123"))
        assertEquals(LoginResult.Success, stub.signIn("dana@portal.test", "Admin#123"))
    }

    @Test
    fun avatarUploadsThePickedImageAndRemovesIt() {
        // Granted on Robolectric's shadow application, so any permission check the screen makes
        // passes without a dialog.
        shadowOf(compose.activity.application).grantPermissions(
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
        open(RouteBuilder.avatar(), "Select Photo")
        click("Select Photo")
        // Lets the click's intent be started before its result is answered below.
        compose.waitForIdle()
        // Three bytes, so the size check after upload shows the picked file was sent whole.
        val image = File.createTempFile("avatar", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val shadow = shadowOf(compose.activity)
        // Answers the picker intent the screen started with RESULT_OK and a file Uri, as a real
        // picker would.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(image)))
        click("Upload")
        compose.waitUntil(5000) { admin.s("photoUrl") != null }
        assertEquals(3, stub.server.store.fileOf(admin.s("photoUrl"))!!.bytes.size)

        waitFor("Remove")
        click("Remove")
        // Removal asks for confirmation first; the photo URL going back to null shows the server
        // dropped it.
        click("Yes")
        compose.waitUntil(5000) { admin.s("photoUrl") == null }
    }

    @Test
    fun preferencesSaveTheThemeAndThePageSizeTheDataStoreTakes() {
        open(RouteBuilder.preferences(), "Save Preferences")
        // The theme dropdown shows the current theme's name; Blue is stored under the key
        // "style.blue.premium".
        choose("Default", "Blue")
        choose("Page Size", "24")
        click("Save Preferences")
        waitFor("Preferences saved.")
        assertEquals(listOf("style.blue.premium", 24), listOf(admin.s("theme"), admin.i("pageSize")))
        // The theme is applied in the running app as well, which is why reset restores it.
        assertEquals(AppThemes.AppThemeType.Blue, ThemeManager.currentTheme)

        // Syncs the page size from the API, then reads the DataStore flow's first value: 24 there,
        // against reset's 12, shows the saved size came back.
        val size = runBlocking {
            syncPageSizeFromApi(compose.activity)
            UserPreferences(compose.activity).pageSizeFlow.first()
        }
        assertEquals(24, size)
    }
}
