package com.evrevik.portal.ui.clients

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.composable
import com.evrevik.portal.stub.b
import com.evrevik.portal.stub.obj
import com.evrevik.portal.stub.s
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules, branches and error paths the client tasks rest on: who sees which actions, which
 * fields a client's type requires, where a lookup leads, and that the client pages' menus lead
 * to the page they name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w320dp-h2400dp")
class ClientRulesTest : ClientRouteTest() {

    // The edit form asks a person for a first and last name, not for a company name, and refuses
    // a blank address without sending anything.
    @Test
    fun individualClientSavesWithoutACompanyNameButNotWithoutAnAddress() {
        open("clientEdit/1004")
        waitFor("Save Client")
        field("8 Willow Ln").performTextReplacement("")
        click("Save Client")
        waitFor("Address is required")
        assertEquals("8 Willow Ln", stub.server.store.people["1004"]?.s("address1"))
        field("Address").performTextInput("9 Willow Ln")
        click("Save Client")
        waitForStore { stub.server.store.people["1004"]?.s("address1") == "9 Willow Ln" }
    }

    // A client user sees only their own client, with no New, Move or Delete.
    @Test
    fun clientUserSeesOnlyTheirClientWithoutStaffActions() {
        open("clients", signIn = { stub.signInAsClient() })
        waitFor("(1) Client")
        compose.onNodeWithText("Acme Facilities").assertExists()
        // New shows until the access level is in.
        compose.waitUntil(10000) { compose.onAllNodesWithText("New").fetchSemanticsNodes().isEmpty() }
        assertTrue(compose.onAllNodesWithContentDescription("Move").fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onAllNodesWithContentDescription("Delete").fetchSemanticsNodes().isEmpty())
    }

    // The admin deletes a client from the list, and moves another to the employees, which needs a
    // birthdate first.
    @Test
    fun adminDeletesAClientAndMovesAnotherToTheEmployees() {
        open("clients") { composable("employees") {} }
        waitForIcons("Delete", 3)
        compose.onAllNodesWithContentDescription("Delete")[2].performClick()
        click("Delete")
        waitForStore { stub.server.store.people["1005"] == null }
        waitFor("(2) Clients")
        waitForIcons("Move", 2)
        compose.onAllNodesWithContentDescription("Move")[1].performClick()
        waitFor("Move (Jordan Blake) to Employee?")
        click("Yes")
        waitFor("Birthdate is required")
        compose.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))[2].performTextInput("1975-06-01")
        click("Yes")
        waitForRoute("employees")
        assertEquals(true, stub.server.store.people["1004"]?.b("isEmployee"))
    }

    // A business moves to the employees under the names typed in the move dialog.
    @Test
    fun businessMovesToTheEmployeesUnderTheTypedNames() {
        open("clients") { composable("employees") {} }
        waitForIcons("Move", 3)
        compose.onAllNodesWithContentDescription("Move")[0].performClick()
        waitFor("Move (Acme Facilities) to Employee?")
        val fields = compose.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))
        listOf("Casey", "Morgan", "1980-01-01").forEachIndexed { i, text -> fields[i].performTextInput(text) }
        click("Yes")
        waitForRoute("employees")
        assertEquals("Casey Morgan", stub.server.store.people["1003"]!!.let { it.s("firstName") + " " + it.s("lastName") })
    }

    // A client looked up for a payment goes straight to the new payment form, not to its locations.
    @Test
    fun lookupForAPaymentLeadsToTheNewPaymentForm() {
        open("lookupClient/Payment")
        waitFor("Jordan Blake")
        compose.onAllNodes(hasText("Select") and hasClickAction())[1].performClick()
        waitForRoute("createPayment/{clientID}")
    }

    // Only the admin is offered Payment and Delete on the client view; deleting leads to the list.
    @Test
    fun clientViewOffersPaymentAndDeleteToTheAdminOnly() {
        open("clientView/1004", signIn = { stub.signInAsTech() })
        waitFor("Account #: 1004")
        compose.onNodeWithText("Make a Payment").assertExists()
        assertTrue(compose.onAllNodesWithText("Delete").fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onAllNodes(hasText("Payment") and hasClickAction()).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun adminDeletesTheClientFromItsView() {
        open("clientView/1004")
        waitFor("Delete")
        click("Delete")
        compose.onNode(hasText("Delete") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        waitForRoute("clients")
        assertEquals(null, stub.server.store.people["1004"])
    }

    // A business client's Contact button opens the new contact form, which needs a name and title.
    @Test
    fun newContactNeedsItsNameAndTitleAndJoinsTheClientsContacts() {
        open("clientView/1005")
        waitFor("Account #: 1005")
        click("Contact")
        waitForRoute("createContact/{clientID}")
        click("Add Contact")
        waitFor("First name is required")
        field("Enter first name").performTextInput("Sam")
        field("Enter last name").performTextInput("Ortiz")
        choose("Title", "Accounts Payable")
        click("Add Contact")
        waitForRoute("clientContacts/{clientID}")
        assertEquals("1005", stub.server.store.contacts.where { it.s("lastName") == "Ortiz" }.single().s("parentID"))
        waitFor("Sam Ortiz")
    }

    // Each client page's menu leads to the page it names, "Notes" to the notes and "Contacts" to
    // the contacts, whichever page it is opened on.
    @Test
    fun clientPageMenusLeadToThePageTheyName() {
        open("clientPayments/1003")
        waitFor("(0) Payments")
        menu("Notes")
        waitForRoute("clientNotes/{clientID}")
        menu("Contacts")
        waitForRoute("clientContacts/{clientID}")
        menu("Notes")
        waitForRoute("clientNotes/{clientID}")
    }

    private fun menu(option: String) {
        dumpOnFail {
            compose.waitUntil(10000) { compose.onAllNodesWithContentDescription("Choose a view").fetchSemanticsNodes().size == 1 }
        }
        compose.onNodeWithContentDescription("Choose a view").performClick()
        compose.onNode(hasText(option) and hasClickAction() and hasAnyAncestor(isPopup())).performClick()
    }

    // Deleting one of a client's two quotes leaves the other listed, once the list has reloaded.
    @Test
    fun deletedQuoteLeavesTheClientsQuoteList() {
        for (ticket in listOf("T-1", "T-2")) stub.server.store.quotes.insert(
            obj("parentID" to "1004", "type" to "Individual", "firstName" to "Jordan", "lastName" to "Blake",
                "address1" to "8 Willow Ln", "city" to "Cedar Park", "state" to "TX", "zip" to "78613",
                "status" to "Open", "ticket" to ticket, "emailCopy" to false)
        )
        open("clientQuotes/1004")
        waitForIcons("Delete", 2)
        compose.onAllNodesWithContentDescription("Delete")[0].performClick()
        click("Yes")
        waitFor("(1) Quote")
        assertEquals(1, stub.server.store.quotes.size)
    }

    // Changing a quote's status reloads this client's open quotes, which the approved quote
    // leaves, not every client's quotes.
    @Test
    fun quoteStatusChangeReloadsOnlyTheClientsQuotes() {
        for ((id, name) in listOf("1003" to "Acme Facilities", "1004" to "Jordan Blake")) stub.server.store.quotes.insert(
            obj("parentID" to id, "type" to "Business", "companyName" to name, "status" to "Open"))
        open("clientQuotes/1004")
        waitFor("Jordan Blake")
        click("Open")
        choose("Status", "Approved")
        click("Save")
        waitFor("(0) Quotes")
    }
}
