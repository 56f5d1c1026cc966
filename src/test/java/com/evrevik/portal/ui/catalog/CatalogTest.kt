package com.evrevik.portal.ui.catalog

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTextInput
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.navigation.contactTitleRoutes
import com.evrevik.portal.testing.StubServerRule
import com.evrevik.portal.testing.setRoutes
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    @get:Rule
    val stub = StubServerRule()

    @get:Rule
    val compose = createComposeRule()

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(5000) { shown(text) }
    // A text field, by its value or, while empty, its placeholder.
    private fun field(text: String) = compose.onNode(hasSetTextAction() and hasText(text))
    private fun waitGone(text: String) = compose.waitUntil(5000) { !shown(text) }

    // Job 44: list, search, add (a blank name is refused first), edit and delete a contact title.
    @Test
    fun contactTitles() {
        stub.signInAsAdmin()
        val nav = compose.setRoutes(RouteBuilder.contactTitles()) { contactTitleRoutes(it) }
        waitFor("Office Manager")
        field("Enter search term").performTextInput("own")
        compose.onNodeWithText("Go").performClick()
        waitGone("Office Manager")
        compose.onNodeWithText("Owner").assertExists()

        compose.onNodeWithText("New").performClick()
        compose.onNodeWithText("Add Title").performClick()
        waitFor("Name is required")
        field("Enter a name").performTextInput("Site Lead")
        compose.onNodeWithText("Add Title").performClick()
        waitFor("Office Manager")
        assertEquals(RouteBuilder.contactTitles(), nav.currentBackStackEntry?.destination?.route)

        field("Enter search term").performTextInput("site")
        compose.onNodeWithText("Go").performClick()
        waitGone("Office Manager")
        compose.onAllNodesWithContentDescription("Edit")[0].performClick()
        waitFor("Save Title")
        field("Site Lead").performTextReplacement("Crew Lead")
        compose.onNodeWithText("Save Title").performClick()
        waitFor("Title saved.")

        compose.runOnUiThread { nav.popBackStack() }
        waitFor("Crew Lead")
        field("Enter search term").performTextInput("crew")
        compose.onNodeWithText("Go").performClick()
        waitGone("Owner")
        compose.onAllNodesWithContentDescription("Delete")[0].performClick()
        compose.onNodeWithText("Delete").performClick()
        waitGone("Crew Lead")
        assertEquals(4, stub.server.store.titles.all().size)
    }
}
