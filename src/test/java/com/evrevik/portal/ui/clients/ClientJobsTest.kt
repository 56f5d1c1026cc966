/*
 * Covers one task per test across the clients route group. These include client list search,
 * client add and edit, work order and quote creation from lookups, and locations, contacts,
 * phones, notes, users, payments and attachment folders. Each test opens a route through the base
 * class, which signs in as admin and mounts clientRoutes. Some tests add empty destinations for
 * targets outside the group. Each one then drives the screen by text and content description. It
 * confirms results by waiting on the route pattern, on visible text (substring, up to 10 s), or on
 * the stub store's tables. Tests seed or trim store rows before opening, so they depend on the
 * stub's seeded clients 1003, 1004 and 1005.
 */
package com.evrevik.portal.ui.clients

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.composable
import com.evrevik.portal.stub.b
import com.evrevik.portal.stub.d
import com.evrevik.portal.stub.obj
import com.evrevik.portal.stub.s
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * One test a task of the clients area (and the work order and quote create screens
 * they lead to), each through clientRoutes against the stub server, signed in as the admin.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w320dp-h2400dp")
class ClientJobsTest : ClientRouteTest() {
    @Test
    fun clientsListSearchesByName() {
        open("clients")
        waitFor("Northside Dental")
        // The header count shows the list loaded with three clients.
        compose.onNodeWithText("(3) Clients").assertExists()
        field("Enter search term").performTextInput("North")
        click("Go")
        // Acme Facilities disappearing is the sign the North filter was applied.
        compose.waitUntil(10000) { compose.onAllNodesWithText("Acme Facilities").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Northside Dental").assertExists()
    }

    @Test
    fun newClientIsAddedOnceItsRequiredFieldsAreFilled() {
        open("createClient")
        waitFor("Add Client")
        // Submitting the blank form surfaces Select a client type before anything is filled.
        click("Add Client")
        waitFor("Select a client type")
        // Opens the dropdown labelled Type and clicks the option inside its popup.
        choose("Type", "Individual")
        field("First Name").performTextInput("Ana")
        field("Last Name").performTextInput("Lopez")
        field("Address").performTextInput("3 Elm St")
        field("City").performTextInput("Austin")
        choose("State", "Texas")
        field("Zip Code").performTextInput("78701")
        field("Email").performTextInput("ana@mail.test")
        click("Add Client")
        waitForStore { stub.server.store.people.where { it.s("lastName") == "Lopez" }.isNotEmpty() }
    }

    @Test
    fun clientViewLinksToTheEditFormWhichSaves() {
        open("clientView/1003")
        waitFor("Account #: 1003")
        click("Edit")
        // The route is compared as its pattern, with the placeholder, not the filled path.
        waitForRoute("clientEdit/{clientID}")
        waitFor("Save Client")
        // Finds the city field by its current value.
        field("Austin").performTextReplacement("Round Rock")
        click("Save Client")
        waitForStore { stub.server.store.people["1003"]?.s("city") == "Round Rock" }
        // The untouched company name must survive the save.
        assertEquals("Acme Facilities", stub.server.store.people["1003"]?.s("companyName"))
    }

    @Test
    fun workOrderForALookedUpClientAndLocationShowsInItsList() {
        open("lookupClient/WorkOrder")
        waitFor("Acme Facilities")
        compose.onAllNodes(hasText("Select") and hasClickAction())[0].performClick()
        waitForRoute("lookupLocations/{clientID}/{source}")
        waitFor("Acme Facilities - Warehouse")
        // The second Select on the locations list is the one the test expects to be the warehouse.
        compose.onAllNodes(hasText("Select") and hasClickAction())[1].performClick()
        waitForRoute("createWorkOrder/{clientID}/{locationID}")
        waitFor("New Work Order for Acme Facilities - Warehouse")
        click("Add Work Order")
        waitFor("Select a work order type.")
        choose("Work Order Type", "Project")
        click("Add Work Order")
        waitForRoute("clientWorkOrders/{clientID}")
        // single() fails unless exactly one work order exists, so the add must have created just
        // one.
        val wo = stub.server.store.workOrders.all().single()
        // The work order belongs to client 1003 and takes the chosen location's address.
        assertEquals("1003" to "77 Industrial Dr", wo.s("parentID") to wo.s("address1"))
        waitFor("WO# ${wo.s("woID")}")
    }

    // Each work order card button opens the work-order route it names, for that work order.
    @Test
    fun workOrderCardButtonsOpenTheirRoutes() {
        // Pairs each card icon's content description with the route prefix it should open.
        val routes = listOf("View/Edit" to "workOrderView", "Attachments" to "workOrderAttachments",
            "Photo Album" to "workOrderPhotos", "Scope of Work" to "workOrderSow", "Notes" to "workOrderNotes",
            "Details" to "workOrderDetails", "Techs" to "workOrderTechList", "Edit" to "workOrderEdit")
        // insert returns the stored row, whose woID the store assigned.
        val wo = stub.server.store.workOrders.insert(
            obj("parentID" to "1003", "type" to "Business", "status" to "Open", "woType" to "Service Ticket"))
        // The extra destinations are empty, so each click lands on a known route pattern without
        // running a real screen.
        val nav = open("clientWorkOrders/1003") { routes.forEach { composable("${it.second}/{woID}") {} } }
        for ((icon, route) in routes) {
            // Waiting for exactly one icon makes sure the card is shown again after each pop.
            waitForIcons(icon, 1)
            compose.onNodeWithContentDescription(icon).performClick()
            waitForRoute("$route/{woID}")
            // The opened route must carry this work order's id as its woID argument.
            assertEquals(wo.s("woID"), nav.currentBackStackEntry?.arguments?.getString("woID"))
            compose.runOnUiThread { nav.popBackStack() }
        }
    }

    @Test
    fun quoteAtTheClientsOwnAddressShowsInItsList() {
        // The test expects location 0 to mean the client's own address.
        open("createQuote/1004/0")
        waitFor("New Quote for Jordan Blake")
        click("Add Quote")
        waitForRoute("clientQuotes/{clientID}")
        // The quote takes client 1004's own address.
        assertEquals("8 Willow Ln", stub.server.store.quotes.all().single().s("address1"))
        waitFor("(1) Quote")
    }

    @Test
    fun locationsAreAddedEditedAndDeleted() {
        val nav = open("clientLocations/1003")
        waitFor("Acme Facilities - HQ")
        compose.onAllNodesWithContentDescription("Edit Location")[0].performClick()
        waitForRoute("clientEditLocation/{locationID}")
        waitFor("Save Location")
        field("500 Commerce Blvd").performTextReplacement("501 Commerce Blvd")
        click("Save Location")
        // Confirms the edit reached the stored location at index 1.
        waitForStore { stub.server.store.locations[1]?.s("address1") == "501 Commerce Blvd" }
        // Navigates straight to the create form for client 1004, skipping its list.
        nav.navigate("clientCreateLocation/1004")
        waitFor("Add Location")
        choose("Type", "Individual")
        field("First Name").performTextInput("Jordan")
        field("Last Name").performTextInput("Blake")
        field("Address").performTextInput("9 Birch Rd")
        field("City").performTextInput("Leander")
        choose("State", "Texas")
        field("Zip Code").performTextInput("78641")
        click("Add Location")
        waitFor("9 Birch Rd")
        // Exactly one stored match means the add ran once.
        assertEquals(1, stub.server.store.locations.where { it.s("address1") == "9 Birch Rd" }.size)
        nav.navigate("clientLocations/1005")
        // Client 1005's list must show a single delete icon before it is clicked.
        waitForIcons("Delete Location", 1)
        compose.onNodeWithContentDescription("Delete Location").performClick()
        click("Delete")
        // Passes once the store entry at index 4 is gone.
        waitForStore { stub.server.store.locations[4] == null }
    }

    @Test
    fun contactIsRenamedFromTheClientsContacts() {
        open("clientContacts/1003")
        waitFor("Riley Chen")
        compose.onAllNodesWithContentDescription("Edit")[0].performClick()
        waitForRoute("clientContactEdit/{contactID}")
        waitFor("Riley")
        field("Chen").performTextReplacement("Chan")
        // Takes the first clickable node whose text is exactly Save.
        compose.onAllNodes(hasText("Save") and hasClickAction())[0].performClick()
        waitForStore { stub.server.store.contacts[2]?.s("lastName") == "Chan" }
    }

    // A deleted contact leaves the list once it has reloaded.
    @Test
    fun deletedContactLeavesTheClientsContacts() {
        open("clientContacts/1005")
        waitForIcons("Delete", 1)
        compose.onNodeWithContentDescription("Delete").performClick()
        click("Yes")
        // The empty-list text only appears after the list reloads without the deleted contact.
        waitFor("No contacts")
    }

    // A client without phones still gets the phone form, and an added phone shows once the list
    // reloads after the add.
    @Test
    fun phoneNumberIsAddedToTheClient() {
        // Clearing client 1004's phones first makes the empty state show.
        stub.server.store.clientPhones.removeWhere { it.s("parentID") == "1004" }
        open("clientPhoneNumbers/1004")
        waitFor("No phone numbers found.")
        field("Enter phone number").performTextInput("5125550199")
        choose("Type", "Home")
        click("Add")
        // The ten digits typed are shown formatted as (512) 555-0199.
        waitFor("(512) 555-0199")
    }

    @Test
    fun clientNoteIsListedAndDeleted() {
        // Seeds one note whose body is HTML.
        stub.server.store.clientNotes.insert(
            obj("parentID" to "1004", "title" to "Gate code", "body" to "<p>4321</p>", "author" to "1", "security" to "All")
        )
        open("clientNotes/1004")
        waitForIcons("Delete", 1)
        compose.onNodeWithContentDescription("Delete").performClick()
        click("Yes")
        // The store must be empty before the toast is checked.
        waitForStore { stub.server.store.clientNotes.size == 0 }
        waitFor("Note deleted.")
        compose.onAllNodesWithText("Note deleted.").assertCountEquals(1) // one toast host
    }

    // After a delete the note left shows its own body, not the deleted one's (HTML is in TextViews).
    @Test
    fun noteLeftAfterADeleteShowsItsOwnBody() {
        // Seeds two notes for client 1004.
        for ((title, body) in listOf("Gate code changed" to "<p>Code 4321.</p>", "Dock hours" to "<p>Dock open 7 to 15.</p>"))
            stub.server.store.clientNotes.insert(obj("parentID" to "1004", "title" to title, "body" to body, "author" to "1", "security" to "All"))
        open("clientNotes/1004")
        waitForIcons("Delete", 2)
        compose.onAllNodesWithContentDescription("Delete")[0].performClick()
        click("Yes")
        waitForIcons("Delete", 1)
        // The note bodies are not in the semantics tree, so the cast reaches the activity's decor
        // view for a walk of the Android views.
        val root = (compose as AndroidComposeTestRule<*, *>).activity.window.decorView
        // Walks the view tree depth first and collects each TextView's trimmed text. For example,
        // a group with one TextView reading Code 4321. yields that single string.
        fun texts(v: View): List<String> = (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } }
            ?: listOfNotNull((v as? TextView)?.text?.toString()?.trim())
        // Exactly one body remains, and it is the one left after the delete, not the deleted
        // note's body.
        assertEquals(listOf("Code 4321."), texts(root))
    }

    @Test
    fun clientUserIsLockedAndPasswordReset() {
        open("clientUsers/1003")
        waitFor("client@portal.test")
        compose.onNodeWithContentDescription("Lock").performClick()
        click("Yes")
        // Passes once the store marks user 3 locked.
        waitForStore { stub.server.store.users[3]?.b("accountLocked") == true }
        // Waits for the list to show again after the lock before using the next icon.
        waitFor("client@portal.test")
        compose.onNodeWithContentDescription("Reset Password").performClick()
        click("Yes")
        // The reset must leave a mail for that address in the stub's outbox.
        waitForStore { stub.server.store.outbox.any { it.to == "client@portal.test" } }
        waitFor("client@portal.test")
        compose.onNodeWithContentDescription("Edit").performClick()
        waitForRoute("clientUserEdit/{userID}/{clientID}")
        waitFor("Save User")
        field("Morgan").performTextReplacement("Morgan-Lee")
        click("Save User")
        waitForStore { stub.server.store.users[3]?.s("lastName") == "Morgan-Lee" }
    }

    @Test
    fun paymentIsAddedForTheClientAndListed() {
        // Adds a payments destination so the add's return route can be matched.
        val nav = open("createPayment/1004") { composable("payments") {} }
        waitFor("Add Payment")
        choose("Type", "Payment")
        field("Amount").performTextInput("120.50")
        field("Description").performTextInput("Deposit")
        // The N/A date opens a platform DatePickerDialog. The wait lets it show before its
        // positive button accepts the default date.
        compose.onNodeWithText("N/A").performClick()
        compose.waitForIdle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        click("Add Payment")
        waitForRoute("payments")
        // 120.50 typed is stored as the number 120.5.
        assertEquals(120.5, stub.server.store.payments.all().single().d("amount"))
        // Navigates to client 1004's payments list to reach the edit.
        nav.navigate("clientPayments/1004")
        waitFor("Deposit")
        compose.onNodeWithContentDescription("Edit").performClick()
        waitForRoute("clientPaymentEdit/{paymentID}")
        waitFor("Save Payment")
        field("Deposit").performTextReplacement("Deposit for May")
        click("Save Payment")
        waitForStore { stub.server.store.payments.all().single().s("description") == "Deposit for May" }
    }

    @Test
    fun folderIsCreatedInTheClientsAttachments() {
        open("clientAttachments/1003")
        waitFor("Attachments for Acme Facilities")
        click("New Folder")
        // Types into the first text field inside the dialog.
        compose.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))[0].performTextInput("Invoices")
        click("Create")
        // Exactly one attachment named Invoices must exist.
        waitForStore { stub.server.store.attachments.where { it.s("name") == "Invoices" }.size == 1 }
        waitFor("Invoices")
    }
}
