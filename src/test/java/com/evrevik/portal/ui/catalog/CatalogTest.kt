package com.evrevik.portal.ui.catalog

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.test.core.app.ApplicationProvider
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.navigation.categoryRoutes
import com.evrevik.portal.navigation.contactTitleRoutes
import com.evrevik.portal.stub.Table
import com.evrevik.portal.testing.StubServerRule
import com.evrevik.portal.testing.setRoutes
import com.evrevik.portal.utils.UserCache
import org.junit.Assert.assertEquals
import org.junit.Before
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

    // MainActivity does this at start; the list screens' UserViewModel reads the cache.
    @Before
    fun initUserCache() = UserCache.init(ApplicationProvider.getApplicationContext())

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(5000) { shown(text) }
    private fun waitGone(text: String) = compose.waitUntil(5000) { !shown(text) }
    // A text field, by its value or, while empty, its placeholder.
    private fun field(text: String) = compose.onNode(hasSetTextAction() and hasText(text))
    private fun button(text: String) = compose.onNode(hasText(text) and hasClickAction())
    private fun search(text: String, hides: String) {
        field("Enter search term").performTextInput(text)
        button("Go").performClick()
        waitGone(hides)
    }

    /**
     * A list of names (contact titles, part categories) as an admin uses it: search, add (a blank
     * name is refused first), edit, delete. hidden is a listed name that the search for kept hides.
     */
    private fun nameList(
        start: String, routes: NavGraphBuilder.(NavHostController) -> Unit, what: String,
        kept: String, hidden: String, table: Table
    ) {
        stub.signInAsAdmin()
        val rows = table.all().size
        val nav = compose.setRoutes(start, routes)
        waitFor(hidden)
        search(kept.take(3), hidden)
        compose.onNodeWithText(kept).assertExists()

        button("New").performClick()
        button("Add $what").performClick()
        waitFor("Name is required")
        field("Enter a name").performTextInput("Zeta One")
        button("Add $what").performClick()
        waitFor(hidden)
        assertEquals(start, nav.currentBackStackEntry?.destination?.route)

        search("zeta", hidden)
        compose.onAllNodesWithContentDescription("Edit")[0].performClick()
        field("Zeta One").performTextReplacement("Zeta Two")
        button("Save $what").performClick()
        waitFor("$what saved.")

        compose.runOnUiThread { nav.popBackStack() }
        waitFor(hidden)
        search("zeta", hidden)
        compose.onNodeWithText("Zeta Two").assertExists()
        compose.onAllNodesWithContentDescription("Delete")[0].performClick()
        button("Delete").performClick()
        waitGone("Zeta Two")
        assertEquals(rows, table.all().size)
    }

    // Job 44
    @Test
    fun contactTitles() = nameList(
        RouteBuilder.contactTitles(), { contactTitleRoutes(it) }, "Title", "Owner", "Office Manager",
        stub.server.store.titles
    )

    // Job 43
    @Test
    fun partCategories() = nameList(
        RouteBuilder.categories(), { categoryRoutes(it) }, "Category", "Plumbing", "Electrical",
        stub.server.store.categories
    )
}
