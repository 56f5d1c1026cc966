/*
 * Drives the user list and user form screens against the in-process stub server, then checks each
 * action in the server's store and in later sign-in results. Each test signs in as admin, composes
 * the user route group at a start route, and taps through cards and dialogs. Where a sign-in as
 * another user comes in between, the admin signs in again before the next action. Card buttons are
 * found by their position below the user's name, because every card carries buttons with the same
 * descriptions.
 */
package com.evrevik.portal.ui.users

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.evrevik.portal.models.LoginResult
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.navigation.userRoutes
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.UserService
import com.evrevik.portal.stub.b
import com.evrevik.portal.stub.s
import com.evrevik.portal.testing.StubServerRule
import com.evrevik.portal.testing.setRoutes
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class UsersTest {
    @get:Rule
    val stub = StubServerRule()

    @get:Rule
    val compose = createComposeRule()

    /**
     * True once at least one node shows exactly this text; waitFor polls it for up to five
     * seconds.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(5000) { shown(text) }
    /**
     * Finds an editable field by the text it holds now, such as its placeholder or a user's
     * current last name.
     */
    private fun field(text: String) = compose.onNode(hasSetTextAction() and hasText(text))
    /**
     * The tech is the user stored under key 2; the !! throws once that user is deleted, so the
     * last check reads the store directly.
     */
    private fun tech() = stub.server.store.users[2]!!
    // A user's card scrolled to the top of the list (the tech's is the third item, after the search
    // card and the admin's): its buttons are the first below its name.
    private fun cardAction(description: String, item: Int = 2, name: String = "Marco Reyes") {
        // Scrolling first puts the chosen card at the top, so buttons lying below its name belong
        // to it and not to a card above.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(item)
        val top = compose.onNodeWithText(name, substring = true).fetchSemanticsNode().boundsInRoot.top
        val buttons = compose.onAllNodesWithContentDescription(description)
        // Picks the first button with this description whose top is below the name's top, which
        // skips the buttons of cards drawn higher up.
        buttons[buttons.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.top > top }].performClick()
    }
    /**
     * Takes the word after "password " in the last mail the stub sent, up to the next space.
     */
    private fun temporaryPassword() = stub.server.store.outbox.last().body.substringAfter("password ").substringBefore(" ")

    // Search; lock, unlock, reset and access level act on the user's next sign-in; edit, delete.
    @Test
    fun usersListActions() {
        stub.signInAsAdmin()
        val nav = compose.setRoutes(RouteBuilder.users()) { userRoutes(it) }
        // The header counts the three seeded users; once it shows, the list has loaded.
        waitFor("(3) Users")
        field("Enter search term").performTextInput("marco")
        compose.onNodeWithText("Go").performClick()
        // The search for marco leaves only the matching user, so the test waits for the admin's
        // name to disappear.
        compose.waitUntil(5000) { !shown("Dana Whitfield") }
        compose.onNodeWithText("Marco Reyes").assertExists()
        compose.onNodeWithText("Clear").performClick()
        waitFor("Dana Whitfield")

        cardAction("Lock/Unlock")
        compose.onNodeWithText("Are you sure you want to lock Marco Reyes?").assertExists()
        compose.onNodeWithText("Yes").performClick()
        waitFor("User locked.")
        assertEquals(true, tech().b("accountLocked"))
        // While the account is locked, the tech's usual sign-in is refused.
        assertEquals(LoginResult.InvalidCredentials, stub.signInAsTech())
        // Signs the admin in again after the tech's attempt, so the unlock is sent as the admin.
        stub.signInAsAdmin()
        cardAction("Lock/Unlock")
        compose.onNodeWithText("Are you sure you want to unlock Marco Reyes?").assertExists()
        compose.onNodeWithText("Yes").performClick()
        waitFor("User unlocked.")

        // Scrolls to the tech's card directly, because the access-level controls are tapped by
        // their text rather than through cardAction.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(2)
        compose.onNodeWithText("Tech").performClick()
        compose.onNodeWithText("Technician").performClick()
        compose.onNodeWithText("Manager").performClick()
        compose.onNodeWithText("Save").performClick()
        waitFor("Access level saved.")
        stub.signInAsTech()
        // Reads the level as the tech sees it after signing in, so the Manager choice is checked
        // from the tech's side.
        assertEquals("Manager", runBlocking { RetrofitClient.createService(UserService::class.java).getAccessLevel() })
        stub.signInAsAdmin()

        cardAction("Reset Password")
        compose.onNodeWithText("Yes").performClick()
        waitFor("A temporary password was sent to tech@portal.test.")
        // The mailed temporary password signs user 2 in with a reset result, and the next line
        // shows the old password no longer works.
        assertEquals(LoginResult.PasswordReset(2), stub.signIn("tech@portal.test", temporaryPassword()))
        assertEquals(LoginResult.InvalidCredentials, stub.signInAsTech())

        stub.signInAsAdmin()
        cardAction("Edit")
        waitFor("Save User")
        // The destination's route is the pattern with its {userID} placeholder, not the filled-in
        // path, so the expected value is built the same way.
        assertEquals(RouteBuilder.editUser("{userID}"), nav.currentBackStackEntry?.destination?.route)
        field("Reyes").performTextReplacement("Reyes-Lopez")
        compose.onNodeWithText("Save User").performClick()
        waitFor("User saved.")
        assertEquals("Reyes-Lopez", tech().s("lastName"))

        // NavController calls run on the UI thread; popping returns to the list, and its count
        // header shows that the list reloaded.
        compose.runOnUiThread { nav.popBackStack() }
        waitFor("(3) Users")
        cardAction("Delete")
        compose.onNodeWithText("Delete").performClick()
        waitFor("User deleted.")
        // After the delete, the store holds no user under key 2.
        assertEquals(null, stub.server.store.users[2])
    }

    // A user made under a parent (here the employee Marco Reyes) gets a temporary password;
    // the form refuses a missing time zone first. The form doesn't scroll: a taller screen shows it all.
    @Config(qualifiers = "h800dp")
    @Test
    fun addUserUnderAParent() {
        stub.signInAsAdmin()
        // Opens the form for a new user under parent 1002; the email it waits for is the one the
        // form starts with.
        val nav = compose.setRoutes(RouteBuilder.createUser("1002")) { userRoutes(it) }
        waitFor("marco.reyes@portal.test")
        compose.onNodeWithText("Add User").performClick()
        waitFor("Time zone is required")
        // Two drop-downs read Choose... at first, and index 0 is the time zone's. Once the time
        // zone is set only one remains, so the next lookup matches it alone.
        compose.onAllNodesWithText("Choose...")[0].performClick()
        compose.onNodeWithText("(UTC-06:00) Central Time (US & Canada)").performClick()
        compose.onNodeWithText("Choose...").performClick()
        compose.onNodeWithText("Technician").performClick()
        compose.onNodeWithText("Add User").performClick()
        // The count going from 3 to 4 shows that the add succeeded and the screen went back to the
        // list.
        waitFor("(4) Users")
        assertEquals(RouteBuilder.users(), nav.currentBackStackEntry?.destination?.route)

        val added = stub.server.store.userByEmail("marco.reyes@portal.test")!!
        // Parent and stored level are checked together; the Technician choice is stored as Tech.
        assertEquals(listOf("1002", "Tech"), listOf(added.s("parentID"), added.s("accessLevel")))
        // The new user gets id 4 and signs in with a reset result using the mailed password.
        assertEquals(LoginResult.PasswordReset(4), stub.signIn("marco.reyes@portal.test", temporaryPassword()))
    }

    // A refused action shows the app's failure text and changes nothing: the admin can't lock
    // their own account.
    @Test
    fun refusedLockShowsTheFailure() {
        stub.signInAsAdmin()
        compose.setRoutes(RouteBuilder.users()) { userRoutes(it) }
        waitFor("(3) Users")
        // Item 1 with the admin's name makes cardAction use the buttons on the admin's own card.
        cardAction("Lock/Unlock", 1, "Dana Whitfield")
        compose.onNodeWithText("Yes").performClick()
        waitFor("Failed to lock user. Please try again.")
        // The refused lock leaves the admin's locked flag false in the store.
        assertEquals(false, stub.server.store.users[1]!!.b("accountLocked"))
    }
}
