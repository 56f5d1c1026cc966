/*
 * Runs the account screens inside AppNavigation against the stub server: sign-in, failed sign-ins,
 * forgot password then a forced change, and registration for an existing or a new client. Each
 * test composes the app with no token, so it starts on login. It types into fields found by
 * placeholder, clicks by label and waits for a route or a text. Results are checked on the
 * NavHostController's back stack, in TokenManager and in the stub server's store and outbox.
 */
package com.evrevik.portal.ui.account

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.evrevik.portal.navigation.AppNavigation
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.testing.StubServerRule
import com.evrevik.portal.ui.theme.PortalTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Sign in, forgot and forced password change, register: through AppNavigation's login route and
 * anonymousRoutes, against the stub server.
 */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule val stub = StubServerRule()
    @get:Rule val compose = createComposeRule()
    private lateinit var nav: NavHostController

    /** The app's routes as MainActivity composes them: AppNavigation starts on login when no token is kept. */
    private fun start() = compose.setContent { nav = rememberNavController(); PortalTheme { AppNavigation(nav) } }
    /**
     * The route pattern with placeholders such as {userID} left in, not the filled-in path.
     */
    private fun route() = nav.currentBackStackEntry?.destination?.route
    /**
     * Reads the route on the UI thread once composition is idle, polling for up to five seconds.
     */
    private fun waitForRoute(route: String) = compose.waitUntil(5000) { compose.runOnIdle { route() } == route }
    private fun waitForText(text: String) =
        compose.waitUntil(5000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Matches by placeholder, which typed text replaces; the tests refill a field they already
     * typed into by its position instead.
     */
    private fun field(placeholder: String) = compose.onNode(hasSetTextAction() and hasText(placeholder))
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun submit(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    private fun choose(dropDown: String, option: String) {
        // Opens the first node showing the drop-down's label, then waits for the option list that
        // appears after the click.
        compose.onAllNodesWithText(dropDown)[0].performScrollTo().performClick()
        waitForText(option)
        compose.onNodeWithText(option).performScrollTo().performClick()
    }

    private fun signIn(email: String, password: String) {
        field("Enter your email").performTextInput(email)
        field("Enter your password").performTextInput(password)
        click("Sign In")
    }

    /** RegisterExisting's form, whose e-mail comes from the client; then signs in as the new user. */
    private fun registerUserAndSignIn(email: String) {
        waitForText("Register New Account")
        field("First Name").performTextInput("Riley")
        field("Last Name").performTextInput("Stone")
        field("Password").performTextInput("Riley#123")
        field("Confirm Password").performTextInput("Riley#123")
        choose("Time Zone", "(UTC-06:00) Central Time (US & Canada)")
        submit("Register")
        // Registering returns to login rather than signing in, so the new user signs in by hand.
        waitForRoute(RouteBuilder.login())
        signIn(email, "Riley#123")
        waitForRoute(RouteBuilder.home())
    }

    @Test
    fun signsInAndLeavesLoginBehind() {
        start()
        signIn("tech@portal.test", "Tech#123")
        waitForRoute(RouteBuilder.home())
        // 2 is the tech user's ID, read back from the stored token.
        assertEquals(2, TokenManager.getUserId())
        // Login is removed from the back stack, so Back from home doesn't return to it.
        assertNull(nav.previousBackStackEntry)
    }

    @Test
    fun failedSignInsStayOnLoginAndSayWhy() {
        start()
        // With both fields empty, both messages show at once.
        click("Sign In")
        compose.onNodeWithText("Email is required").assertExists()
        compose.onNodeWithText("Password is required").assertExists()

        signIn("admin@portal.test", "wrong")
        waitForText("The email or password is incorrect.")

        // With the server stopped the next attempt can't connect; the screen stays on login and no
        // token is kept.
        stub.server.stop()
        click("Sign In")
        waitForText("The server could not be reached. Please try again.")
        assertEquals(RouteBuilder.login(), route())
        assertNull(TokenManager.getToken())
    }

    @Test
    fun forgotPasswordThenForcedChange() {
        start()
        click("Forgot password?")
        waitForRoute(RouteBuilder.forgotPassword())
        field("Enter your email").performTextInput("nobody@portal.test")
        click("Send Temporary Password")
        waitForText("No user has that email address.")
        // The typed address hides the placeholder, so the form's only text field is taken by
        // position to clear and refill.
        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("tech@portal.test")
        click("Send Temporary Password")
        waitForText("A temporary password was sent to tech@portal.test.")
        // Takes the word after "temporary password" in the stub's single outgoing mail.
        val temporary = Regex("temporary password (\\S+)").find(stub.server.store.outbox.single().body)!!.groupValues[1]

        click("Back to Sign In")
        waitForRoute(RouteBuilder.login())
        signIn("tech@portal.test", temporary)
        // Signing in with a temporary password lands on the change-password route, with the user's
        // ID as its argument.
        waitForRoute(RouteBuilder.changePassword("{userID}"))
        assertEquals("2", nav.currentBackStackEntry?.arguments?.getString("userID"))

        waitForText("Change your password")
        // Both fields are still empty and are taken by position: password first, then its
        // confirmation.
        val (password, confirm) = compose.onAllNodes(hasSetTextAction()).run { get(0) to get(1) }
        // Three characters, under the six-character minimum the screen reports.
        password.performTextInput("T#4")
        confirm.performTextInput("T#4")
        click("Save Password")
        waitForText("The password must be at least 6 characters.")
        for (f in listOf(password, confirm)) { f.performTextClearance(); f.performTextInput("Tech#456") }
        click("Save Password")
        waitForRoute(RouteBuilder.login())

        signIn("tech@portal.test", "Tech#456")
        waitForRoute(RouteBuilder.home())
        assertEquals(2, TokenManager.getUserId())
    }

    @Test
    fun registersAUserForAnExistingClient() {
        start()
        click("Register")
        click("I have an Account #")
        waitForRoute(RouteBuilder.registerLookup())
        // The stub's store has no client with account 9999, but it does have account 1003.
        field("Enter account #").performTextInput("9999")
        click("Search")
        waitForText("No client has that account number.")
        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("1003")
        click("Search")
        // The lookup leads to the register form with the found client's ID as the clientID
        // argument.
        waitForRoute(RouteBuilder.registerExisting("{clientID}"))

        registerUserAndSignIn("office@acme.test")
        assertEquals("1003", stub.server.store.userByEmail("office@acme.test")?.get("parentID")?.asString)
    }

    @Test
    fun registerSaysWhenThePasswordsDoNotMatch() {
        start()
        click("Register")
        click("I have an Account #")
        field("Enter account #").performTextInput("1003")
        click("Search")
        waitForText("Register New Account")
        field("Password").performTextInput("Molar#8080")
        // The two passwords differ only in their last digits.
        field("Confirm Password").performTextInput("Molar#8008")
        submit("Register")
        waitForText("Passwords do not match")
    }

    @Test
    fun registersANewClientAndItsUser() {
        start()
        click("Register")
        click("I am a New Client")
        waitForRoute(RouteBuilder.registerNew())
        // Waits until the drop-downs show their empty choice, so the form is ready to fill.
        waitForText("Choose...")
        choose("Type", "Business")
        field("Email").performTextInput("owner@harbor.test")
        field("Company Name").performTextInput("Harbor Bakery")
        field("Address").performTextInput("12 Pier Rd")
        field("City").performTextInput("Portland")
        choose("State", "Oregon")
        field("Zip Code").performTextInput("97201")
        submit("Create Account")
        waitForRoute(RouteBuilder.registerExisting("{clientID}"))
        // The new client's ID, taken from the route argument, is its key in the store's people.
        val clientID = nav.currentBackStackEntry?.arguments?.getString("clientID")
        assertEquals("Harbor Bakery", stub.server.store.people[clientID]?.get("companyName")?.asString)

        registerUserAndSignIn("owner@harbor.test")
        assertEquals(clientID, stub.server.store.userByEmail("owner@harbor.test")?.get("parentID")?.asString)
    }
}
