package com.evrevik.portal.ui.quotes

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import com.evrevik.portal.models.QuotesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.navigation.quoteRoutes
import com.evrevik.portal.network.QuoteService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.testing.StubServerRule
import com.evrevik.portal.testing.setRoutes
import com.evrevik.portal.utils.UserCache
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/** One test a quote job, each through QuoteNavigation's routes against the in-process stub server. */
@RunWith(RobolectricTestRunner::class)
class QuoteJobsTest {
    @get:Rule val stub = StubServerRule()
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    private val store get() = stub.server.store

    @Before fun signIn() {
        UserCache.init(ApplicationProvider.getApplicationContext()) // as MainActivity does at start
        stub.signInAsAdmin()
    }

    private fun open(route: String) = compose.setRoutes(route) { quoteRoutes(it) }

    /** Scrolls whichever list holds a node that matches m to it (the test screen is small). */
    private fun reveal(m: SemanticsMatcher) {
        if (compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()) {
            runCatching { compose.onAllNodes(m).onFirst().performScrollTo() }
            return
        }
        val lists = compose.onAllNodes(hasScrollToNodeAction())
        for (i in lists.fetchSemanticsNodes().indices) if (runCatching { lists[i].performScrollToNode(m) }.isSuccess) return
    }

    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(5000) {
        reveal(hasText(text, substring))
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitUntil(condition: () -> Boolean) = try { compose.waitUntil(5000) { compose.waitForIdle(); condition() } } catch (e: Throwable) {
        val roots = compose.onAllNodes(androidx.compose.ui.test.isRoot())
        for (i in roots.fetchSemanticsNodes().indices) println(roots[i].printToString())
        throw e }

    private fun click(text: String) = tap(hasText(text))

    /** Taps through the node's click action: dialogs and cards may lie past the small test screen. */
    private fun tap(m: SemanticsMatcher, index: Int = 0) {
        compose.waitUntil(5000) { reveal(m); compose.onAllNodes(m).fetchSemanticsNodes().size > index }
        compose.onAllNodes(m)[index].performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Picks option in the drop-down labelled label. */
    private fun choose(label: String, option: String, substring: Boolean = false) {
        val field = hasText(label) or hasContentDescription(label)
        tap(field)
        tap(hasText(option, substring), compose.onAllNodes(hasText(option, substring)).fetchSemanticsNodes().size - 1)
    }

    /** Types text into the field under the floating label label (drawn apart from the field). */
    private fun type(label: String, text: String) {
        reveal(hasText(label))
        val top = compose.onAllNodes(hasText(label) and !hasSetTextAction()).onFirst().fetchSemanticsNode().boundsInRoot.top
        val fields = compose.onAllNodes(hasSetTextAction())
        val i = fields.fetchSemanticsNodes().withIndex().filter { it.value.boundsInRoot.top > top }
            .minBy { it.value.boundsInRoot.top }.index
        fields[i].performTextClearance()
        if (text.isNotEmpty()) fields[i].performTextInput(text)
    }

    /** Answers the file picker the screen opened with a file the test made, and gives it back. */
    private fun answerPicker(): File {
        val file = File.createTempFile("picked", ".bin")
        val uri = Uri.fromFile(file)
        shadowOf(compose.activity.contentResolver).registerOutputStreamSupplier(uri) { FileOutputStream(file) }
        val shadow = shadowOf(compose.activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        return file
    }

    @Test
    fun listChangesStatusFiltersSearchesCopiesAndDeletes() {
        val alpha = addQuote("Alpha Co"); val beta = addQuote("Beta Co")
        open(RouteBuilder.quotes())
        waitFor("Alpha Co")

        // The status on a card opens the status dialog (Alpha is the second card: newest first).
        reveal(hasText("Alpha Co"))
        tap(hasText("Open"), 1)
        choose("Status", "Approved")
        click("Save")
        waitUntil { store.quotes[alpha]?.get("status")?.asString == "Approved" }

        choose("Choose a view", "Approved Quotes", substring = true)
        waitUntil { compose.onAllNodesWithText("Beta Co").fetchSemanticsNodes().isEmpty() }
        choose("Choose a view", "All Quotes", substring = true)
        waitFor("Beta Co")

        choose("Search Field", "Company Name")
        type("Search", "Alpha")
        click("Go")
        waitUntil { compose.onAllNodesWithText("Beta Co").fetchSemanticsNodes().isEmpty() }

        tap(hasContentDescription("Copy"))
        click("Yes")
        waitUntil { store.workOrders.all().any { it.get("companyName").asString == "Alpha Co" } }

        // The list reloads unsearched; Beta, the newest, is the first card.
        waitFor("Beta Co")
        tap(hasContentDescription("Delete"))
        click("Yes")
        waitUntil { store.quotes[beta] == null }
    }

    @Test
    fun viewShowsTheQuoteAndSavesItsPdfInTheFileThePickerGives() {
        val id = addQuote("Alpha Co")
        open(RouteBuilder.quoteView("$id"))
        waitFor("Choose Where to Save")
        compose.onNodeWithText("Alpha Co", substring = true).assertExists()

        click("Choose Where to Save")
        val file = answerPicker()
        waitUntil { file.length() > 0 }
        assertArrayEquals("%PDF".toByteArray(), file.readBytes().copyOf(4))
    }

    @Test
    fun editSavesTheFormAndRefusesAnEmptyAddress() {
        val id = addQuote("Alpha Co")
        open(RouteBuilder.quoteEdit("$id"))
        waitFor("Edit Quote# $id")

        type("Address 1", "")
        click("Save")
        waitFor("Enter an address.")

        type("Address 1", "9 Elm St")
        type("City", "Dallas")
        click("Save")
        waitUntil { store.quotes[id]?.get("city")?.asString == "Dallas" }
        assertEquals("9 Elm St", store.quotes[id]!!.get("address1").asString)
    }

    /** Adds a quote for Acme Facilities (client 1003) through the app's QuoteService. */
    private fun addQuote(company: String): Int = runBlocking {
        val body = RetrofitClient.createService(QuoteService::class.java).addQuote(
            QuotesModel(0, "1003", "Business", company, null, null, "1 Main St", null, "Austin", "TX",
                "78701", null, null, "Open", null, null, null, null, null, null, false, null)
        ).body()!!
        ((body.data as Map<*, *>)["quoteID"] as Number).toInt()
    }
}
