/*
 * Checks the home dashboard against the stub server for an admin and for a tech. Work orders and
 * quotes are seeded through the app's own Retrofit services before the screen composes. Records
 * are added while signed in as the admin, and statuses and tech assignments are set by further
 * service calls. Only then does a test switch user and host the home, work order and quote routes.
 * Assertions read the numbers on cards, the per-status counts on the view chooser, the current
 * back stack entry's route and argument, and in one case the stub's request log. Each wait runs
 * waitForIdle before checking and gives up after 5000 ms.
 */
package com.evrevik.portal.ui.home

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import com.evrevik.portal.models.QuoteStatusModel
import com.evrevik.portal.models.QuotesModel
import com.evrevik.portal.models.WorkOrderStatusModel
import com.evrevik.portal.models.WorkOrdersModel
import com.evrevik.portal.models.request.AssignTechRequest
import com.evrevik.portal.navigation.homeRoutes
import com.evrevik.portal.navigation.quoteRoutes
import com.evrevik.portal.navigation.workOrderRoutes
import com.evrevik.portal.network.QuoteService
import com.evrevik.portal.network.QuoteTechListService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.WorkOrderService
import com.evrevik.portal.network.WorkOrderTechListService
import com.evrevik.portal.testing.StubServerRule
import com.evrevik.portal.testing.setRoutes
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The home dashboard of an admin and of a tech, through the home route against the stub. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class HomeTest {
    @get:Rule val stub = StubServerRule()
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * Lazy, so each service is built on first use inside a test, after the rules are in place.
     */
    private val woService by lazy { RetrofitClient.createService(WorkOrderService::class.java) }
    private val quoteService by lazy { RetrofitClient.createService(QuoteService::class.java) }

    // Counts by status, the view switched to completed work orders and to approved quotes, a
    // search narrowed to one work order and to none (the view's message), and a quote card opened.
    @Test
    fun adminSeesEveryCountSwitchesViewsSearchesAndOpensAQuote() {
        stub.signInAsAdmin()
        // Three open work orders; the third is then marked Completed, so the open view holds two.
        val a = addWorkOrder("Acme HQ"); val b = addWorkOrder("Acme Warehouse"); val c = addWorkOrder("Acme Depot")
        runBlocking { woService.saveStatus(WorkOrderStatusModel(c, "1003", "Completed", "2024-05-01", 0.0)) }
        // Two open quotes; the second is then Approved, which gives All 2, Open 1 and Approved 1.
        val q1 = addQuote("Alpha Co"); val q2 = addQuote("Beta Co")
        runBlocking { quoteService.saveStatus(QuoteStatusModel(q2, "Approved", "2024-05-01")) }
        val nav = open()

        waitFor("WO# $a"); waitFor("WO# $b")
        // The default view lists only open work orders.
        assertEquals(false, shows("WO# $c"))
        // The current view's label opens the chooser, and each option carries the count for its
        // status.
        compose.onNodeWithText("Open Work Orders (2)").performClick()
        listOf("All Work Orders (3)", "Completed Work Orders (1)", "On Hold Work Orders (0)", "Canceled Work Orders (0)",
            "All Quotes (2)", "Open Quotes (1)", "Approved Quotes (1)", "Denied Quotes (0)").forEach { waitFor(it) }
        compose.onNodeWithText("Completed Work Orders (1)").performClick()
        // Waits for the list to swap: the completed order appears and an open one is gone.
        until { shows("WO# $c") && !shows("WO# $a") }

        // Clicking the current label reopens the chooser so the view can go back to open work
        // orders.
        compose.onNodeWithText("Completed Work Orders (1)").performClick()
        compose.onNodeWithText("Open Work Orders (2)").performClick()
        waitFor("WO# $a")
        compose.onNodeWithText("Enter search term").performTextInput("Warehouse")
        compose.onNodeWithText("Go").performClick()
        until { shows("WO# $b") && !shows("WO# $a") }
        // The search field is now found by the term it holds, and that term is replaced with one
        // that matches nothing.
        compose.onNodeWithText("Warehouse").performTextReplacement("Nowhere")
        compose.onNodeWithText("Go").performClick()
        // With no match, the view shows its own empty message instead of a blank list.
        waitFor("No open work orders found.")
        compose.onNodeWithText("Clear").performClick()
        // Clear brings back the unfiltered open list.
        until { shows("WO# $a") && shows("WO# $b") }

        compose.onNodeWithText("Open Work Orders (2)").performClick()
        compose.onNodeWithText("Approved Quotes (1)").performClick()
        // The approved view must hold the approved quote and no other quote or work order.
        until { shows("Quote# $q2") && !shows("Quote# $q1") && !shows("WO# $a") }
        // The only card is the approved quote, so the first View opens it. nav.at pairs the route
        // pattern with the quoteID argument.
        compose.onAllNodes(hasContentDescription("View")).onFirst().performClick()
        compose.runOnIdle { assertEquals("quoteView/{quoteID}" to "$q2", nav.at("quoteID")) }
    }

    // A tech's counts and lists hold only what they are assigned to, without the admin's views; a
    // quote view met on coming back loads the quotes for techs; a work order card opens it.
    @Test
    fun techSeesTheirOwnCountsAndListsAndOpensAWorkOrder() {
        // Seeding and assigning are done as the admin; the test signs in as the tech only
        // afterwards.
        stub.signInAsAdmin()
        val mine = addWorkOrder("Acme HQ"); val other = addWorkOrder("Acme Warehouse")
        val myQuote = addQuote("Alpha Co"); val otherQuote = addQuote("Beta Co")
        runBlocking {
            // Assigns the id list [2] to one work order and one quote. The assertions below show
            // that the tech then sees only these.
            RetrofitClient.createService(WorkOrderTechListService::class.java).assignTech(AssignTechRequest(listOf(2), mine))
            RetrofitClient.createService(QuoteTechListService::class.java).assignTech(AssignTechRequest(listOf(2), myQuote))
        }
        stub.signInAsTech()
        val nav = open()

        waitFor("WO# $mine")
        assertEquals(false, shows("WO# $other"))
        compose.onNodeWithText("Open Work Orders (1)").performClick()
        waitFor("Open Quotes (1)")
        // The tech's chooser lacks the On Hold, Canceled and Denied views that the admin gets.
        listOf("On Hold Work Orders (0)", "Canceled Work Orders (0)", "Denied Quotes (0)").forEach { assertEquals(false, shows(it)) }
        compose.onNodeWithText("Open Quotes (1)").performClick()
        until { shows("Quote# $myQuote") && !shows("Quote# $otherQuote") }
        compose.onAllNodes(hasContentDescription("View")).onFirst().performClick()
        compose.runOnIdle { assertEquals("quoteView/{quoteID}" to "$myQuote", nav.at("quoteID")) }
        // Back from the quote view, the wait also needs a request to the techs' quotes endpoint in
        // the store's log. This shows the home reloaded its quotes through that call.
        compose.runOnIdle { nav.popBackStack() }
        until { shows("Quote# $myQuote") && stub.server.store.log.any { "GET /quotes/GetQuotesForTechs" in it } }
        assertEquals(false, shows("Quote# $otherQuote"))

        compose.onNodeWithText("Open Quotes (1)").performClick()
        // The chooser is reopened from the quotes label to switch back to work orders.
        compose.onNodeWithText("Open Work Orders (1)").performClick()
        waitFor("WO# $mine")
        compose.onAllNodes(hasContentDescription("View")).onFirst().performClick()
        // A work order card opens workOrderView with woID set to that order.
        compose.runOnIdle { assertEquals("workOrderView/{woID}" to "$mine", nav.at("woID")) }
    }

    // The quote view a tech chooses on Home filters their search: All finds an approved quote.
    @Test
    fun techsHomeQuoteViewAppliesToTheirSearch() {
        stub.signInAsAdmin()
        // Both quotes are assigned to the tech and one is Approved, so only the All view lists
        // both.
        val alpha = addQuote("Alpha Co"); val approved = addQuote("Beta Co")
        runBlocking {
            quoteService.saveStatus(QuoteStatusModel(approved, "Approved", "2024-05-01"))
            for (q in listOf(alpha, approved))
                RetrofitClient.createService(QuoteTechListService::class.java).assignTech(AssignTechRequest(listOf(2), q))
        }
        stub.signInAsTech()
        open()
        // The tech has no work orders, so the open label reads zero.
        waitFor("Open Work Orders (0)")
        compose.onNodeWithText("Open Work Orders (0)").performClick()
        compose.onNodeWithText("All Quotes (2)").performClick()
        until { shows("Quote# $alpha") && shows("Quote# $approved") }
        // The search keeps the chosen All view, so the approved quote is found and the other is
        // not.
        compose.onNodeWithText("Enter search term").performTextInput("Beta")
        compose.onNodeWithText("Go").performClick()
        until { shows("Quote# $approved") && !shows("Quote# $alpha") }
    }

    // A quote's status saved from its card reloads the home's list, which the quote then leaves.
    // (The default screen: on a tall one Robolectric never idles under the dialog's drop-down.)
    @Test @Config(qualifiers = "w320dp-h470dp")
    fun aQuoteStatusSavedFromItsCardReloadsTheList() {
        stub.signInAsAdmin()
        val q = addQuote("Alpha Co")
        open()
        waitFor("Open Work Orders (0)")
        compose.onNodeWithText("Open Work Orders (0)").performClick()
        compose.onNodeWithText("Open Quotes (1)").performClick()
        waitFor("Quote# $q")
        // The card's Open is its status button. The dialog it opens has a drop-down that also
        // shows Open, so the last such node is the drop-down.
        compose.onNodeWithText("Open").performClick()
        waitFor("Status")
        compose.onAllNodesWithText("Open").onLast().performClick()
        waitFor("Approved")
        compose.onNodeWithText("Approved").performClick()
        compose.onNodeWithText("Save").performClick()
        // Saving reloads the open quotes, which are now empty, and the store holds the new status.
        until { shows("No open quotes found.") }
        assertEquals("Approved", stub.server.store.quotes[q]!!.get("status").asString)
    }

    /**
     * Hosts home together with the work order and quote routes, so a card's View can navigate to a
     * real destination.
     */
    private fun open(): NavHostController =
        compose.setRoutes("home") { homeRoutes(it); workOrderRoutes(it); quoteRoutes(it) }

    /**
     * Pairs the current route pattern with one string argument, for example quoteView/{quoteID}
     * with the id as text; both are null with no entry.
     */
    private fun NavHostController.at(arg: String) =
        currentBackStackEntry?.destination?.route to currentBackStackEntry?.arguments?.getString(arg)

    /**
     * waitForIdle inside the condition lets pending composition settle before each check; waitFor
     * and every until call go through it.
     */
    private fun until(condition: () -> Boolean) = compose.waitUntil(5000) { compose.waitForIdle(); condition() }
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = until { shows(text) }

    /**
     * Adds through the work order service and takes woID from the response body's data map.
     * Casting to Number accepts whichever numeric type the decoded map holds, and the !! or a
     * failed cast stops the test.
     */
    private fun addWorkOrder(site: String): Int = runBlocking {
        val body = woService.addWorkOrder(
            WorkOrdersModel(0, "1003", "Business", site, null, null, "500 Commerce Blvd", null, "Austin", "TX",
                "78702", null, null, "Open", "Service Ticket", null, null, null, null, false, null, false, null, null)
        ).body()!!
        ((body.data as Map<*, *>)["woID"] as Number).toInt()
    }

    /**
     * Same as addWorkOrder, reading quoteID from the data map of the quote service's response.
     */
    private fun addQuote(company: String): Int = runBlocking {
        val body = quoteService.addQuote(
            QuotesModel(0, "1003", "Business", company, null, null, "1 Main St", null, "Austin", "TX",
                "78701", null, null, "Open", null, null, null, null, null, null, false, null)
        ).body()!!
        ((body.data as Map<*, *>)["quoteID"] as Number).toInt()
    }
}
