/*
 * Checks the limits around the list screens rather than their main paths. It covers what a client
 * user may see, which form fields are required, how a save the server refuses is shown, and how
 * often a screen loads its data. Each test opens a route directly, submits input that should fail,
 * and asserts both the message shown and an unchanged store.
 */
package com.evrevik.portal.ui.lists

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.evrevik.portal.stub.obj
import com.evrevik.portal.stub.s
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules and error paths the lists across clients rest on: what a client user sees, the checks
 * the forms make (and the server's refusals they show), and the loads the screens start.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w320dp-h2400dp")
class ListRulesTest : ListScreens() {
    @Test
    fun clientUserSeesOnlyTheirPaymentsAndAPaymentWithoutDescriptionIsNotSaved() {
        store.payments.insert(obj("parentID" to "1003", "type" to "Invoice", "description" to "Roof repair",
            "paymentDate" to "2025-03-01", "amount" to 250.0))
        store.payments.insert(obj("parentID" to "1004", "type" to "Payment", "description" to "Deposit",
            "paymentDate" to "2025-03-02", "amount" to 80.0))
        open("payments", asClient())
        waitFor("Roof repair")
        // A client user's list holds only their own client's payment and does not show the
        // client's name.
        assertFalse(shows("Deposit") || shows("Acme Facilities"))

        // Signing in as the admin mid-test affects only the requests that follow; the screen
        // already open stays as it is.
        stub.signInAsAdmin()
        go("paymentEdit/1")
        waitFor("Save Payment")
        field("Roof repair").performTextReplacement("")
        click("Save Payment")
        waitFor("Enter a description")
        // The blank description is stopped on the form, so the store keeps the old text.
        assertEquals("Roof repair", store.payments[1]?.s("description"))
    }

    @Test
    fun locationFormsCheckTheirFieldsAndARefusedSaveStaysOnTheForm() {
        open("createLocation/1003", asClient())
        click("Add Location")
        // Submitting the empty form shows the missing type as an error.
        waitFor("Select a type")
        go("editLocation/1")
        waitFor("Acme Facilities - HQ")
        field("Austin").performTextReplacement("")
        // With the city blank the save is refused. The failure is shown and the form stays on its
        // route instead of going back to the list.
        click("Save")
        waitFor("Failed to save location.")
        assertEquals("editLocation/{locationID}", nav.currentBackStackEntry?.destination?.route)
        // The cleared city field no longer shows a value to match, so it is found by its test tag
        // instead.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(hasTestTag("city"))).performTextInput("Austin")
        field("Loading dock at rear").performTextReplacement("Dock at rear")
        click("Save")
        waitForRoute("locations")
        // The stored row has the new notes and city, and an empty address2, not a missing one.
        assertEquals(listOf("Dock at rear", "Austin", ""), store.locations[1]!!.let { listOf(it.s("notes"), it.s("city"), it.s("address2")) })
    }

    @Test
    fun contactNeedsBothNamesAndItsListLeadsToTheNewContactForm() {
        open("editContact/1", asClient())
        waitFor("Casey")
        field("Morgan").performTextReplacement("")
        // The first button saves; with the last name cleared the form shows Required and nothing
        // is sent.
        button(0).performClick()
        waitFor("Required")
        assertEquals("Morgan", store.contacts[1]?.s("lastName"))
        go("contacts")
        click("New")
        waitForRoute("createContact/{clientID}")
        // New on the contacts list passes the signed-in client's id, 1003, in the route.
        assertEquals("1003", nav.currentBackStackEntry?.arguments?.getString("clientID"))
    }

    @Test
    fun noteWithoutTitleIsNotAdded() {
        open("createNote/1003", asClient())
        click("Add Note")
        // The editor is still answered so the form can finish its submit; the empty title stops
        // it, and no note is stored.
        answerEditor("<p>Body</p>")
        waitFor("Enter a title")
        assertEquals(0, store.clientNotes.size)
    }

    @Test
    fun clientUserHasTheirOwnClientsAttachmentsWithoutAPicker() {
        open("attachments", asClient())
        waitFor("Attachments for Acme Facilities")
        assertFalse(shows("Choose a client..."))
    }

    @Test
    fun phonesLoadOncePerVisitAndChangeAndTheFirstPhoneCanBeAdded() {
        // Removing every phone of 1001 starts the screen from its empty state.
        store.clientPhones.removeWhere { it.s("parentID") == "1001" }
        open("phones")
        waitFor("No phone numbers found.")
        field("Enter phone number").performTextInput("12")
        choose("Type", "Cell")
        click("Add")
        // A two-digit number is refused and no phone is added.
        waitFor("Failed to add phone.")
        field("Enter phone number").performTextInput("5125550133")
        choose("Type", "Cell")
        click("Add")
        waitFor("(512) 555-0133")
        assertEquals(listOf("Cell"), store.clientPhones.where { it.s("parentID") == "1001" }.map { it.s("phoneName") })
        // Exactly two GetPhones requests: one when the screen opens and one after the successful
        // add. The refused add triggers no reload.
        assertEquals(2, store.log.count { "GetPhones/1001" in it })
    }
}
