/*
 * Drives the admin catalog screens for contact titles, part categories, items and parts, plus
 * vendors' sibling lists, through Compose UI under Robolectric against the stub server. Each test
 * seeds or reads the stub's store and signs in. It mounts one route group with setRoutes and then
 * acts only through semantics nodes. Most checks poll with a five-second waitUntil, because list
 * loads and saves finish asynchronously. catalogJob carries the shared add, edit and delete flow.
 * The tests vary only its route, labels, seeded names, store table, refusal text, required-field
 * errors and form filler.
 */
package com.evrevik.portal.ui.catalog

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.navigation.categoryRoutes
import com.evrevik.portal.navigation.contactTitleRoutes
import com.evrevik.portal.navigation.itemRoutes
import com.evrevik.portal.navigation.partRoutes
import com.evrevik.portal.stub.Table
import com.evrevik.portal.stub.obj
import com.evrevik.portal.testing.StubServerRule
import com.evrevik.portal.testing.setRoutes
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    /**
     * Holds the stub server; tests seed its store tables, read them back to confirm writes, and
     * sign in through it.
     */
    @get:Rule
    val stub = StubServerRule()

    @get:Rule
    val compose = createComposeRule()

    /**
     * Presence check that never throws: it fetches every node with exactly this text, so zero or
     * several matches just give false or true.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Polls up to 5000 ms; waitUntil throws on timeout, which fails the test.
     */
    private fun waitFor(text: String) = compose.waitUntil(5000) { shown(text) }
    // A text field, by its value or, while empty, its placeholder.
    private fun field(text: String) = compose.onNode(hasSetTextAction() and hasText(text))
    /**
     * Requiring a click action keeps a plain label with the same text from matching, and onNode
     * still fails if two clickable nodes match.
     */
    private fun button(text: String) = compose.onNode(hasText(text) and hasClickAction())
    /**
     * Both conditions are needed: waiting only for shows could pass on the unfiltered list, which
     * may already contain it.
     */
    private fun search(text: String, hides: String, shows: String) {
        field("Enter search term").performTextInput(text)
        button("Go").performClick()
        compose.waitUntil(5000) { shown(shows) && !shown(hides) }
    }

    /**
     * A catalog list as an admin uses it: search, add (a blank form is refused first with errors,
     * then fill types the name and the other required fields; where the server refuses a name
     * already listed, kept is tried first and the screen shows refused), edit the name, delete.
     * hidden is a listed name that the search for kept hides.
     */
    private fun catalogJob(
        start: String, routes: NavGraphBuilder.(NavHostController) -> Unit, what: String,
        kept: String, hidden: String, table: Table, refused: String?, errors: List<String> = listOf("Name is required"),
        fill: (String) -> Unit = { field("Enter a name").performTextInput(it) }
    ) {
        stub.signInAsAdmin()
        // Counted before anything runs, so the final wait proves the row added here was deleted
        // again: one add and one delete return to this count.
        val rows = table.all().size
        // The returned controller is used to check the route after the add and to pop back after
        // the save.
        val nav = compose.setRoutes(start, routes)
        // Seeing hidden first confirms the full, unfiltered list has loaded.
        waitFor(hidden)
        // Only the first three letters are searched, for example Owner becomes Own and Capacitor
        // 45/5 becomes Cap, so the search must match by prefix or substring.
        search(kept.take(3), hidden, kept)

        button("New").performClick()
        // Submitting the empty form makes every message in errors appear before anything is typed.
        button("Add $what").performScrollTo().performClick()
        errors.forEach { waitFor(it) }
        // With a refusal text, the form first submits the already-listed kept name and waits for
        // the server's refusal. With null, as for parts, the new name goes in directly.
        if (refused == null) fill("Zeta One") else {
            fill(kept)
            button("Add $what").performScrollTo().performClick()
            waitFor(refused)
            // The name field no longer shows its placeholder, so it is found by the value typed
            // into it.
            field(kept).performTextReplacement("Zeta One")
        }
        button("Add $what").performScrollTo().performClick()
        waitFor(hidden)
        // A successful add leaves the form and returns to the list route the job started on.
        assertEquals(start, nav.currentBackStackEntry?.destination?.route)

        search("zeta", hidden, "Zeta One")
        // Takes the first Edit control, which relies on the zeta search having narrowed the list
        // to the new row.
        compose.onAllNodesWithContentDescription("Edit")[0].performScrollTo().performClick()
        waitFor("Save $what")
        field("Zeta One").performTextReplacement("Zeta Two")
        button("Save $what").performScrollTo().performClick()
        waitFor("$what saved.")

        // NavController calls must run on the main thread, so the pop goes through runOnUiThread.
        compose.runOnUiThread { nav.popBackStack() }
        waitFor(hidden)
        search("zeta", hidden, "Zeta Two")
        compose.onAllNodesWithContentDescription("Delete")[0].performScrollTo().performClick()
        button("Delete").performClick()
        // Waits on the store rather than the screen, so the delete must reach the server.
        compose.waitUntil(5000) { table.all().size == rows }
    }

    /**
     * Contact titles: Office Manager is hidden by the search for Own, and re-adding Owner is
     * refused.
     */
    @Test
    fun contactTitles() = catalogJob(
        RouteBuilder.contactTitles(), { contactTitleRoutes(it) }, "Title", "Owner", "Office Manager",
        stub.server.store.titles, "Failed to add title."
    )

    @Test
    fun partCategories() = catalogJob(
        RouteBuilder.categories(), { categoryRoutes(it) }, "Category", "Plumbing", "Electrical",
        stub.server.store.categories, "Failed to add category."
    )

    /**
     * Items also need a description and a price. The price field is found by its 0 placeholder.
     */
    @Test
    fun items() =
        catalogJob(
            RouteBuilder.items(), { itemRoutes(it) }, "Item", "Travel", "Labor", stub.server.store.items, "Failed to add item.",
            listOf("Name is required", "Description is required", "Enter a valid price")
        ) {
            field("Enter a name").performTextInput(it)
            field("Enter a description").performTextInput("Zeta work")
            field("0").performTextInput("40")
        }

    // Then the list by category.
    @Test
    fun parts() {
        // Parts pass null, so no duplicate name is tried. The filler also opens the Choose...
        // category picker and takes HVAC.
        catalogJob(
            RouteBuilder.parts(), { partRoutes(it) }, "Part", "Capacitor 45/5", "20A Breaker",
            stub.server.store.parts, null,
            listOf("Name is required", "Category is required", "Description is required", "Enter a valid price")
        ) {
            field("Enter a name").performTextInput(it)
            compose.onNodeWithText("Choose...").performClick()
            button("HVAC").performClick()
            field("Enter a description").performTextInput("Zeta part")
            field("0").performTextInput("40")
        }
        waitFor("All")
        // Opens the category filter from its All label and narrows the list to HVAC.
        compose.onNodeWithText("All").performClick()
        button("HVAC").performClick()
        compose.waitUntil(5000) { shown("Air Filter 16x25") && !shown("20A Breaker") }
        // A delete reloads the chosen category, not the whole list.
        compose.onAllNodesWithContentDescription("Delete")[0].performScrollTo().performClick()
        button("Delete").performClick()
        compose.waitUntil(5000) { !shown("Air Filter 16x25") }
        // The test expects Capacitor 45/5 in HVAC. Its reappearance, with 20A Breaker still
        // absent, shows that the refill kept the HVAC filter.
        compose.waitUntil(5000) { shown("Capacitor 45/5") }
        assertEquals(false, shown("20A Breaker"))
    }

    /**
     * The lazy list only composes rows near the viewport, so it is scrolled to Next, paged, and
     * scrolled back to index 0 so the new page's first rows can be found by text.
     */
    private fun next() {
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Next"))
        button("Next").performClick()
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
    }

    // A new search starts at page 1 whatever page the full list was on, and a page turn during
    // a search pages through the search's results.
    @Test
    fun aSearchStartsAtPageOneAndPagesThroughItsOwnResults() {
        stub.signInAsAdmin()
        // Thirteen extra categories, Alpha 0 to Alpha 12, push the list onto a second page, where
        // the test expects Alpha 9 and not Alpha 0.
        repeat(13) { stub.server.store.categories.insert(obj("name" to "Alpha $it")) }
        compose.setRoutes(RouteBuilder.categories()) { categoryRoutes(it) }
        waitFor("Alpha 0")
        next()
        compose.waitUntil(5000) { shown("Alpha 9") && !shown("Alpha 0") }
        // The search is run from page two, and its HVAC result must still show.
        search("hvac", "Alpha 9", "HVAC")
        // The search field is found by its current value, hvac, and replaced rather than appended
        // to.
        field("hvac").performTextReplacement("alpha")
        button("Go").performClick()
        // Alpha 0 showing means the new search began at page one.
        compose.waitUntil(5000) { shown("Alpha 0") && !shown("HVAC") }
        next()
        compose.waitUntil(5000) { shown("Alpha 9") && !shown("Alpha 0") }
        // Electrical never appears, so page two still belongs to the alpha results and not the
        // full list.
        assertEquals(false, shown("Electrical"))
    }

    // Only an admin may delete: a tech gets the edit control alone.
    @Test
    fun techCannotDelete() {
        stub.signInAsTech()
        compose.setRoutes(RouteBuilder.items()) { itemRoutes(it) }
        // The server's log (appended to by its own thread) tells when the level was asked for.
        compose.waitUntil(5000) { shown("Labor") && runCatching { stub.server.store.log.any { "GetAccessLevel" in it } }.getOrDefault(false) }
        // Lets the screen recompose after the level arrives. Otherwise the zero-Delete check could
        // pass before any icons are drawn.
        compose.waitForIdle()
        compose.onAllNodesWithContentDescription("Edit")[0].assertExists()
        compose.onAllNodesWithContentDescription("Delete").assertCountEquals(0)
    }
}
