/*
 * Drives each list screen through one whole task against the stub server: filtering or searching,
 * then adding, editing or deleting, plus the CSV export for payments. Each test seeds or reads the
 * stub's store, opens a route through open(), and steps the UI with the shared helpers. It then
 * polls the store until the change lands, because every save goes over the network and finishes
 * later. On-screen text is awaited only to know a screen has loaded before the next step, while
 * the assertions read the store.
 */
package com.evrevik.portal.ui.lists

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.evrevik.portal.stub.obj
import com.evrevik.portal.stub.s
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream

/**
 * One test a task of the lists across clients, each through its route group against
 * the stub server: staff see all payments and pick the client of the attachments; the other lists
 * are those of the signed-in user's client (their own people record for staff).
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w320dp-h2400dp")
class ListJobsTest : ListScreens() {
    @Test
    fun paymentsAreFilteredByClientExportedEditedAndDeleted() {
        // Two payments under different parents. The keyword filter below must drop the second one,
        // so its description marks whether the filter ran.
        store.payments.insert(obj("parentID" to "1003", "type" to "Invoice", "description" to "Roof repair",
            "paymentDate" to "2025-03-01", "amount" to 250.0))
        store.payments.insert(obj("parentID" to "1004", "type" to "Payment", "description" to "Deposit",
            "paymentDate" to "2025-03-02", "amount" to 80.0))
        open("payments")
        waitFor("Deposit")
        // Typing alone does not filter; the list changes only after Go. Waiting for the other
        // payment to vanish ensures the filtered list has arrived before exporting.
        field("Enter keyword...").performTextInput("Acme")
        click("Go")
        waitGone("Deposit")

        // Export launches an activity for a result. The uri's output stream is registered before
        // that result is delivered, so the screen's write lands in saved.
        click("Export")
        val saved = ByteArrayOutputStream()
        val uri = Uri.parse("content://documents/payments.csv")
        shadowOf(compose.activity.contentResolver).registerOutputStream(uri, saved)
        // peek only waits for the launch to be recorded without consuming it. The next lines take
        // that launch and answer it as a successful pick of uri.
        until { shadowOf(compose.activity).peekNextStartedActivityForResult() != null }
        val shadow = shadowOf(compose.activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The export follows the current filter: the CSV holds the matching payment and leaves out
        // the filtered one.
        until { saved.toString().contains("Roof repair") }
        assertTrue(!saved.toString().contains("Deposit"))

        // After the filter only one Edit icon is left, and it belongs to the first inserted
        // payment, which the store keeps under id 1.
        clickIcon("Edit")
        waitForRoute("paymentEdit/{paymentID}")
        waitFor("Save Payment")
        // The field is found by its current value, the existing description.
        field("Roof repair").performTextReplacement("Roof repair, north side")
        click("Save Payment")
        until { store.payments[1]?.s("description") == "Roof repair, north side" }

        // Going to the route again shows the unfiltered list. The check below shows that the
        // Delete icon at index 1 belongs to payment 1 and that payment 2 must survive.
        go("payments")
        waitFor("Deposit")
        clickIcon("Delete", 1)
        // The second Delete is the confirmation in the dialog.
        click("Delete")
        until { store.payments[1] == null && store.payments[2] != null }
    }

    @Test
    fun locationsOfTheClientAreSearchedAddedEditedAndDeleted() {
        // A client user sees only their client's locations, which in the seeded store are a
        // warehouse and an HQ row.
        open("locations", asClient())
        waitFor("Acme Facilities - Warehouse")
        field("Enter search term").performTextInput("Warehouse")
        click("Go")
        waitGone("Acme Facilities - HQ")

        click("New")
        waitForRoute("createLocation/{clientID}")
        choose("Type", "Business")
        field("Company Name").performTextInput("Acme Facilities - Annex")
        field("Address").performTextInput("80 Industrial Dr")
        field("City").performTextInput("Pflugerville")
        choose("State", "Texas")
        field("Zip Code").performTextInput("78660")
        click("Add Location")
        waitForRoute("locations")
        // The new row's parentID comes from the route's clientID, the signed-in client's 1003, and
        // not from any field on the form.
        val added = store.locations.where { it.s("address1") == "80 Industrial Dr" }.single()
        assertEquals("1003", added.s("parentID"))

        waitFor("Acme Facilities - Annex")
        // Back on the list the search no longer applies and three rows show, so the new location
        // takes the third Edit icon.
        clickIcon("Edit", 2)
        waitForRoute("editLocation/{locationID}")
        waitFor("Acme Facilities - Annex")
        field("Acme Facilities - Annex").performTextReplacement("Acme Annex")
        choose("Location Type", "Individual")
        choose("State", "Oklahoma")
        click("Save")
        until { added.s("companyName") == "Acme Annex" }
        // Picking Oklahoma in the state menu stores the two-letter code OK.
        assertEquals("Individual" to "OK", added.s("type") to added.s("state"))

        waitForRoute("locations")
        waitFor("Acme Annex")
        clickIcon("Delete", 2)
        click("Delete")
        // Deleting the added row leaves the client's two seeded locations.
        until { store.locations.where { it.s("parentID") == "1003" }.size == 2 }
    }

    @Test
    fun contactIsFoundEditedWithEmailsAndPhonesAndDeleted() {
        open("contacts", asClient())
        waitFor("Casey Morgan")
        field("Enter search term").performTextInput("Riley")
        click("Go")
        waitGone("Casey Morgan")
        clickIcon("Edit")
        waitForRoute("editContact/{contactID}")
        waitFor("riley.chen@acme.test")
        field("Chen").performTextReplacement("Chan")
        // The first button on screen saves the contact form; it has no text to find it by.
        button(0).performClick()
        until { store.contacts[2]?.s("lastName") == "Chan" }

        // Email and phone sections sit on the same edit screen. Buttons 6 and 3 are their add
        // buttons in the current layout, so any button added above them shifts these indexes.
        waitFor("Email Address")
        field("Enter email").performTextInput("riley@mail.test")
        choose("Type", "Home")
        button(6).performClick()
        until { store.contactEmails.where { it.s("address") == "riley@mail.test" }.size == 1 }
        waitFor("(555) 555-5555")
        field("(555) 555-5555").performTextInput("5125550199")
        choose("Phone Type", "Cell")
        button(3).performClick()
        // Contact 2 starts with one phone, so a count of two means the new one was stored.
        until { store.contactPhones.where { it.s("parentID") == "2" }.size == 2 }

        go("contacts")
        waitFor("Riley Chan")
        clickIcon("Delete", 0)
        click("Yes")
        // Deleting the contact also takes its email rows out of the store.
        until { store.contacts[2] == null && store.contactEmails.where { it.s("address") == "riley@mail.test" }.isEmpty() }
    }

    @Test
    fun noteIsAddedFoundEditedAndDeleted() {
        // A seeded note gives the list a row that the later search has to hide.
        store.clientNotes.insert(obj("parentID" to "1003", "title" to "Gate code", "body" to "<p>4321</p>", "author" to "1", "security" to "All"))
        open("notes", asClient())
        waitFor("Gate code")
        click("New")
        waitForRoute("createNote/{clientID}")
        field("Enter a title").performTextInput("Dock hours")
        click("Add Note")
        // Add Note first asks the editor WebView for its HTML. The note is sent only once that
        // script call is answered.
        answerEditor("<p>7 to 3</p>")
        waitForRoute("notes")
        val note = store.clientNotes.where { it.s("title") == "Dock hours" }.single()
        // The parent comes from the route's clientID and the body is exactly the editor's answer.
        assertEquals("1003" to "<p>7 to 3</p>", note.s("parentID") to note.s("body"))

        waitFor("Dock hours")
        field("Enter search term").performTextInput("Dock")
        click("Go")
        waitGone("Gate code")
        clickIcon("Edit")
        waitForRoute("editNote/{noteID}")
        field("Dock hours").performTextReplacement("Dock hours (summer)")
        click("Save Note")
        answerEditor("<p>6 to 2</p>")
        until { note.s("title") == "Dock hours (summer)" && note.s("body") == "<p>6 to 2</p>" }

        go("notes")
        waitFor("Gate code")
        // Two notes exist here; either deletion leaves one row, which is all the check below asks.
        clickIcon("Delete")
        click("Yes")
        until { store.clientNotes.size == 1 }
    }

    @Test
    fun attachmentsOfAChosenClientGetANewFolder() {
        open("attachments")
        // Staff must pick a client before any attachments are listed.
        choose("Client", "Acme Facilities")
        waitFor("Attachments for Acme Facilities")
        click("New Folder")
        // The folder name is the only text field inside the dialog. Matching by the dialog
        // ancestor keeps it apart from the screen's own fields.
        compose.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))[0].performTextInput("Invoices")
        click("Create")
        until { store.attachments.where { it.s("name") == "Invoices" }.size == 1 }
        waitFor("Invoices")
    }

    @Test
    fun phonesOfTheUserAreAddedEditedAndDeleted() {
        // As the admin, the phones listed are those of parent 1001, which starts with one seeded
        // number.
        open("phones")
        waitFor("(512) 555-0111")
        field("Enter phone number").performTextInput("5125550133")
        choose("Type", "Home")
        click("Add")
        until { store.clientPhones.where { it.s("parentID") == "1001" && it.s("phoneName") == "Home" }.size == 1 }
        waitFor("(512) 555-0133")
        // The new phone is the second row, hence the icons at index 1.
        clickIcon("Edit", 1)
        field("5125550133").performTextReplacement("5125550134")
        click("Save")
        until { store.clientPhones.where { it.s("phoneNumber") == "5125550134" }.size == 1 }
        waitFor("(512) 555-0134")
        clickIcon("Delete", 1)
        click("Yes")
        // Deleting it leaves the one seeded phone of 1001.
        until { store.clientPhones.where { it.s("parentID") == "1001" }.size == 1 }
    }
}
