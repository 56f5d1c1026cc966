/*
 * Covers the quote screens end to end: the list, view, edit, scope of work, line items, notes,
 * photos, attachments and tech assignment. Tests seed data through addQuote, uploadPhoto or a
 * direct save, then open a route and act through the shared helpers. They poll the stub store with
 * waitUntil, because saves finish asynchronously. Several steps depend on the list or cards
 * reloading after a save, so a test waits for a reload marker before its next tap. Editor-backed
 * saves are completed with editorAnswers, and file saves with answerPicker, whose returned file is
 * polled until it fills.
 */
package com.evrevik.portal.ui.quotes

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import android.webkit.WebView
import android.widget.TextView
import com.evrevik.portal.models.SowModel
import java.util.zip.ZipFile
import com.evrevik.portal.navigation.RouteBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import java.io.File

/** One test a quote task, each through QuoteNavigation's routes against the stub server. */
class QuoteJobsTest : QuoteScreenTest() {
    @Test
    fun listChangesStatusFiltersSearchesCopiesAndDeletes() {
        // Beta is added last, so it is the newest and the first card.
        val alpha = addQuote("Alpha Co"); val beta = addQuote("Beta Co")
        open(RouteBuilder.quotes())
        waitFor("Alpha Co")

        // The status on a card opens the status dialog (Alpha is the second card: newest first).
        reveal(hasText("Alpha Co"))
        tap(hasText("Open"), 1)
        choose("Status", "Approved")
        click("Save")
        // The status change is checked in the store, not on screen.
        waitUntil { store.quotes[alpha]?.get("status")?.asString == "Approved" }
        // The list reloads in its view, Open Quotes (the stub's default), which Alpha has left.
        waitUntil { compose.onAllNodesWithText("Alpha Co").fetchSemanticsNodes().isEmpty() }

        // Matched by substring, so the menu entry only has to contain the view's name.
        choose("Choose a view", "Approved Quotes", substring = true)
        waitFor("Alpha Co")
        // Beta is still in its initial status, so the Approved view leaves it out.
        compose.onNodeWithText("Beta Co").assertDoesNotExist()
        choose("Choose a view", "All Quotes", substring = true)
        waitFor("Beta Co")

        choose("Search Field", "Company Name")
        type("Search", "Alpha")
        click("Go")
        // Searching the company name for "Alpha" leaves Beta off the list.
        waitUntil { compose.onAllNodesWithText("Beta Co").fetchSemanticsNodes().isEmpty() }

        tap(hasContentDescription("Copy"))
        click("Yes")
        // Copying a quote creates a work order that carries the quote's company name.
        waitUntil { store.workOrders.all().any { it.get("companyName").asString == "Alpha Co" } }

        // The list reloads unsearched; Beta, the newest, is the first card.
        waitFor("Beta Co")
        // Beta's card comes first, so this taps Beta's Delete.
        tap(hasContentDescription("Delete"))
        click("Yes")
        waitUntil { store.quotes[beta] == null }
    }

    @Test
    fun viewShowsTheQuoteAndSavesItsPdfInTheFileThePickerGives() {
        val id = addQuote("Alpha Co")
        // Notes with an image: the image is fetched while the screen keeps running.
        store.quotes[id]!!.addProperty("notes", "<p>Bring a ladder</p><img src=\"${stub.server.url}none.png\">")
        open(RouteBuilder.quoteView("$id"))
        waitFor("Choose Where to Save")
        compose.onNodeWithText("Alpha Co", substring = true).assertExists()
        // The notes are rendered in a TextView with the HTML tags gone, so the text begins with
        // the paragraph's words.
        waitUntil { views<TextView>().any { it.text.startsWith("Bring a ladder") } }

        click("Choose Where to Save")
        val file = answerPicker()
        waitUntil { file.length() > 0 }
        // The saved file must start with the four bytes of a PDF header.
        assertArrayEquals("%PDF".toByteArray(), file.readBytes().copyOf(4))
    }

    @Test
    fun editSavesTheFormAndRefusesAnEmptyAddress() {
        val id = addQuote("Alpha Co")
        open(RouteBuilder.quoteEdit("$id"))
        waitFor("Edit Quote# $id")

        // An empty address is refused before saving; the stored record is checked only after the
        // valid save.
        type("Address", "")
        click("Save")
        waitFor("Enter an address.")

        type("Address", "9 Elm St")
        type("City", "Dallas")
        click("Save")
        waitUntil { store.quotes[id]?.get("city")?.asString == "Dallas" }
        // The address field is stored as address1.
        assertEquals("9 Elm St", store.quotes[id]!!.get("address1").asString)
    }

    @Test
    fun sowShowsTheScopeAndSavesWhatTheEditorHolds() {
        val id = addQuote("Alpha Co")
        // The scope is saved through the repository before opening, so the screen starts with it.
        runBlocking { quotes.saveSow(SowModel(id, "<p>Paint the <b>lobby</b></p>")) }
        open(RouteBuilder.quoteSow("$id"))
        // Shown as plain text, with the bold tag dropped.
        waitUntil { views<TextView>().any { it.text.toString().trim() == "Paint the lobby" } }

        tap(hasContentDescription("Edit SOW"))
        // The editor is a WebView; Save is answered by editorAnswers with the HTML the editor
        // would hand back.
        waitUntil { views<WebView>().isNotEmpty() }
        click("Save")
        editorAnswers("<p>Paint the hall</p>")
        waitUntil { store.quotes[id]?.get("sow")?.asString == "<p>Paint the hall</p>" }
    }

    @Test
    @Config(qualifiers = TALL)
    fun lineItemsAddEditReorderAndDelete() {
        val id = addQuote("Alpha Co")
        open(RouteBuilder.quoteDetails("$id"))
        choose("Item", "Labor")
        click("Add Line")
        // Checks both the stored lines and the drawn cards, so the next item is chosen only after
        // the list has reloaded.
        waitUntil { lines(id) == listOf("Labor") && cards() == 1 } // added, and the lines reloaded
        choose("Item", "Travel")
        click("Add Line")
        waitUntil { lines(id) == listOf("Labor", "Travel") && cards() == 2 }

        // Move up on the second card puts Travel before Labor, both in the store and on screen.
        tap(hasContentDescription("Move up"), 1)
        waitUntil { lines(id) == listOf("Travel", "Labor") }

        waitFor("Labor")
        // After the reorder, Labor is the second card, so index 1 edits it.
        tap(hasContentDescription("Edit"), 1)
        type("Qty", "3")
        click("Save")
        waitUntil { store.quoteLines.all().any { it.get("name").asString == "Labor" && it.get("quantity").asDouble == 3.0 } }
        waitFor("$255") // the lines reloaded

        // Travel is now the first card, so the first Delete removes it and only Labor remains.
        tap(hasContentDescription("Delete"))
        click("Yes")
        waitUntil { lines(id) == listOf("Labor") }

        choose("Item", "Part")
        choose("Category", "Electrical")
        choose("Part", "20A Breaker")
        type("Qty", "3")
        click("Add Line")
        // The breaker costs 12.50, so 3 make 37.50, and 37.50 × 1.0825 = 40.59, while 6% would
        // give 39.75.
        waitFor("$40.59") // the card's total: 37.50 and the site's 8.25% tax, not a flat 6%
    }

    /**
     * Each line card shows one "Added By: " label, so the count is the number of cards drawn.
     */
    private fun cards() = compose.onAllNodesWithText("Added By: ").fetchSemanticsNodes().size

    @Test
    fun notesAddEditAndDelete() {
        val id = addQuote("Alpha Co")
        open(RouteBuilder.quoteNotes("$id"))
        click("New")
        waitFor("Add Note")
        type("Title", "Gate code")
        choose("Security", "All")
        click("Add Note")
        editorAnswers("<p>1234</p>")
        // singleOrNull is null until exactly one note exists, so the wait also fails on a
        // duplicate.
        waitUntil { store.quoteNotes.all().singleOrNull()?.get("body")?.asString == "<p>1234</p>" }

        tap(hasContentDescription("Edit Notes"))
        waitFor("Save")
        type("Title", "Gate code (new)")
        click("Save")
        editorAnswers("<p>5678</p>")
        // Editing replaces the one note rather than adding a second; single throws if the count
        // changes.
        waitUntil { store.quoteNotes.all().single().get("title").asString == "Gate code (new)" }

        // Navigation must run on the UI thread; this returns to the notes list, where the delete
        // icon is.
        compose.runOnUiThread { nav.navigate(RouteBuilder.quoteNotes("$id")) }
        tap(hasContentDescription("Delete Notes"))
        click("Yes")
        waitUntil { store.quoteNotes.all().isEmpty() }
    }

    @Test
    fun photosUploadDownloadAsAZipAndDelete() {
        val id = addQuote("Alpha Co")
        uploadPhoto(id, "front.jpg")
        open(RouteBuilder.quotePhotos("$id"))
        click("Add Photo")
        click("Choose Photos")
        pickToOpen("jpeg") // no provider names it, so the app calls it photo.jpg
        click("Upload")
        // The header counts the seeded photo and the newly picked one.
        waitFor("(2) Photos for Quote# $id")

        click("Download All")
        val zip = answerPicker()
        waitUntil(30_000) { zip.length() > 0 } // the zip's client, with its TLS setup, is slow to build
        // Sorted, so the check does not depend on the order of entries in the zip.
        assertEquals(listOf("front.jpg", "photo.jpg"), ZipFile(zip).entries().toList().map { it.name }.sorted())

        click("Select All")
        click("Delete")
        waitFor("Delete Selected Photos")
        // The dialog adds a second Delete, so clickLast hits the dialog's button, not the
        // toolbar's.
        clickLast("Delete")
        waitUntil { store.photos.all().isEmpty() }

        // A delete that empties the last page steps back to the page before.
        repeat(13) { uploadPhoto(id, "p$it.jpg") }
        // Navigating again reloads the screen so the new uploads show.
        compose.runOnUiThread { nav.navigate(RouteBuilder.quotePhotos("$id")) }
        waitFor("(12) Photos for Quote# $id")
        click("Next")
        waitFor("(1) Photos for Quote# $id")
        click("Select All")
        click("Delete")
        waitFor("Delete Selected Photos")
        clickLast("Delete")
        // Deleting the only photo on page two leaves it empty, so the screen shows page one's 12.
        waitFor("(12) Photos for Quote# $id")
    }

    @Test
    fun attachmentsUploadMakeAFolderRenameDownloadAndDeleteAFile() {
        val id = addQuote("Alpha Co")
        open(RouteBuilder.quoteAttachments("$id"))
        click("Upload File")
        click("Select Files")
        pickToOpen("floor plan") // no provider names it, so the app calls it "file"
        // The security dropdown shows its current choice as "Security: All".
        click("Security: All")
        click("Shop Only")
        click("Upload")
        // "floor plan" is ten characters, hence 10 B.
        waitFor("10 B · Security: Shop Only") // the listing of the uploaded file

        click("New Folder")
        // Combined matchers pick the text field labelled "Folder name", not other nodes with that
        // text.
        compose.onNode(hasText("Folder name") and hasSetTextAction()).performTextInput("Drawings")
        click("Create")
        waitFor("Folder Drawings created.")

        tap(hasContentDescription("Actions"), 1) // the folder comes first, then the file
        click("Rename")
        type("New name", "plan.txt")
        // The dialog's confirm button is also labelled Rename.
        click("Rename")
        waitFor("Renamed to plan.txt.")

        tap(hasContentDescription("Actions"), 1)
        click("Download")
        val file = answerPicker()
        waitUntil { file.length() > 0 }
        // The downloaded bytes equal the uploaded text, so renaming kept the content.
        assertEquals("floor plan", file.readText())

        tap(hasContentDescription("Actions"), 1)
        // The actions menu's Delete opens a "Delete File" dialog, whose own Delete is the last
        // such node.
        clickLast("Delete")
        waitFor("Delete File")
        clickLast("Delete")
        // Records without a name read as null through ?.asString, so folders do not break the
        // check.
        waitUntil { store.attachments.all().none { it.get("name")?.asString == "plan.txt" } }
    }

    @Test
    fun aFileUploadedInAnOpenedFolderLandsInThatFolder() {
        open(RouteBuilder.quoteAttachments("${addQuote("Alpha Co")}"))
        click("New Folder")
        compose.onNode(hasText("Folder name") and hasSetTextAction()).performTextInput("Permits")
        click("Create")
        waitFor("Folder Permits created.")
        click("Permits")
        // Back appears once the folder is open, so the upload below happens inside it.
        waitFor("Back")
        click("Upload File")
        click("Select Files")
        pickToOpen("permit")
        click("Upload")
        // The new file must be stored as a file whose subdirectory is the opened folder.
        waitUntil { store.attachments.all().any { it.get("kind").asString == "file" && it.get("subdirectory").asString == "Permits" } }
    }

    @Test
    fun techListAssignsAndUnassignsATech() {
        val id = addQuote("Alpha Co")
        open(RouteBuilder.quoteTechList("$id"))
        click("Marco Reyes")
        // ">" assigns the selected tech, stored as user 2 against this quote.
        click(">")
        waitUntil { store.techs.all().any { it.get("parentID").asInt == id && it.get("userID").asInt == 2 } }
        click("Marco Reyes")
        // "<" unassigns the same tech, leaving no assignments at all.
        click("<")
        waitUntil { store.techs.all().isEmpty() }
    }
}
