package com.evrevik.portal.ui.clients

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import androidx.test.core.app.ApplicationProvider
import com.evrevik.portal.navigation.clientRoutes
import com.evrevik.portal.stub.s
import com.evrevik.portal.testing.StubServerRule
import com.evrevik.portal.testing.setRoutes
import com.evrevik.portal.utils.UserCache
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * One test a job of the clients area (jobs 26 to 36, and the work order and quote create screens
 * they lead to), each through clientRoutes against the stub server, signed in as the admin.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w480dp-h2400dp")
class ClientJobsTest {
    @get:Rule val stub = StubServerRule()
    @get:Rule val compose = createComposeRule()

    @Before
    fun startAsMainActivityDoes() = UserCache.init(ApplicationProvider.getApplicationContext())

    private fun open(route: String): NavHostController {
        stub.signInAsAdmin()
        return compose.setRoutes(route) { clientRoutes(it) }
    }

    private fun waitFor(text: String) = compose.waitUntil(timeoutMillis = 10000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitForRoute(nav: NavHostController, route: String) =
        compose.waitUntil(timeoutMillis = 10000) { nav.currentBackStackEntry?.destination?.route == route }

    private fun field(placeholder: String): SemanticsNodeInteraction =
        compose.onNode(hasSetTextAction() and hasText(placeholder))

    private fun choose(label: String, option: String) {
        compose.onNode(hasText(label) and hasClickAction()).performClick()
        compose.onNode(hasText(option) and hasClickAction()).performScrollTo().performClick()
    }

    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    @Test
    fun clientsListSearchesByName() {
        open("clients")
        waitFor("Northside Dental")
        compose.onNodeWithText("(3) Clients").assertExists()
        field("Enter search term").performTextInput("North")
        click("Go")
        compose.waitUntil(10000) { compose.onAllNodesWithText("Acme Facilities").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Northside Dental").assertExists()
    }

    @Test
    fun newClientIsAddedOnceItsRequiredFieldsAreFilled() {
        open("createClient")
        waitFor("Add Client")
        click("Add Client")
        waitFor("Select a client type")
        choose("Type", "Individual")
        field("First Name").performTextInput("Ana")
        field("Last Name").performTextInput("Lopez")
        field("Address").performTextInput("3 Elm St")
        field("City").performTextInput("Austin")
        choose("State", "Texas")
        field("Zip Code").performTextInput("78701")
        field("Email").performTextInput("ana@mail.test")
        click("Add Client")
        compose.waitUntil(10000) { stub.server.store.people.where { it.s("lastName") == "Lopez" }.isNotEmpty() }
    }

    @Test
    fun clientViewLinksToTheEditFormWhichSaves() {
        val nav = open("clientView/1003")
        waitFor("Account #: 1003")
        click("Edit")
        waitForRoute(nav, "clientEdit/{clientID}")
        waitFor("Save Client")
        field("Austin").performTextReplacement("Round Rock")
        click("Save Client")
        compose.waitUntil(10000) { stub.server.store.people["1003"]?.s("city") == "Round Rock" }
        assertEquals("Acme Facilities", stub.server.store.people["1003"]?.s("companyName"))
    }
}
