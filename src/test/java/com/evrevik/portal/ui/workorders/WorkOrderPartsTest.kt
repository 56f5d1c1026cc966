/*
 * Tests a work order's line items, notes, photos and attachments screens end to end. Each test
 * creates a work order, opens one of its routes, and drives the screen by text and content
 * description. It then polls the stub store with until() until the saved records match. Store
 * reads go through small helpers that sort by orderNumber, so the indices in assertions follow the
 * saved order. Where a screen hands off to a file picker or the HTML editor, the test answers it
 * through base-class helpers before checking the store.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.evrevik.portal.models.NotesModel
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.WorkOrderNoteService
import com.evrevik.portal.network.WorkOrderPhotoService
import com.evrevik.portal.network.WorkOrderAttachmentService
import com.evrevik.portal.models.request.CreateFolderRequest
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performTouchInput
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.zip.ZipInputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A work order's line items, notes, photos and attachments. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp") // tall, so lists show every row; a set width makes dialogs with text fields never settle
class WorkOrderPartsTest : WorkOrderScreens() {

    /**
     * Taps the last node with each text. A field can share its name with text drawn earlier, such
     * as a card titled Part, and an open menu's option comes after any matching text already on
     * the screen.
     */
    private fun choose(field: String, option: String) {
        waitForText(field)
        compose.onAllNodesWithText(field).onLast().performClick()
        waitForText(option)
        compose.onAllNodesWithText(option).onLast().performClick()
    }

    /**
     * Sorted by orderNumber, so lines[0] is the first line in saved order, which is what Up
     * changes.
     */
    private val lines get() = store.workOrderLines.all().sortedBy { it.get("orderNumber").asInt }

    // Add Line refuses a line without an item; one picked from the items is added with the
    // item's price and description.
    @Test
    fun lineIsAddedFromAnItem() {
        val a = addWorkOrder("Acme HQ")
        open("workOrderDetails/$a")
        waitForText("Line Items for WO# $a")
        compose.onNodeWithText("Add Line").performClick()
        // With no item picked, Add Line is refused with this message and nothing is saved.
        waitForText("Select an item.")
        choose("Item", "Labor")
        // Picking Labor fills the form from the item, which shows as its description appearing.
        waitForText("Technician labor, per hour")
        compose.onNodeWithText("Add Line").performClick()
        until { lines.size == 1 }
        // The price comes from the Labor item and must be exactly 85.0.
        assertEquals(85.0, lines[0].get("price").asDouble, 0.0)
        waitForText("$85") // the card's price
    }

    // A part is picked by its category; a line is moved up, edited and deleted.
    @Test
    fun partLineIsPickedByCategoryAndLinesAreMovedEditedAndDeleted() {
        val a = addWorkOrder("Acme HQ")
        addLabor(a, "Install outlets", 85.0)
        open("workOrderDetails/$a")
        // Picking Part alone is not enough: Add Line next asks for a category.
        choose("Item", "Part")
        compose.onNodeWithText("Add Line").performClick()
        waitForText("Select a category.")
        choose("Category", "Electrical")
        choose("Part", "GFCI Outlet")
        waitForText("15A GFCI receptacle")
        compose.onNodeWithText("Add Line").performClick()
        until { lines.size == 2 }
        settled()
        compose.onNodeWithText("$18.75").assertExists() // the part's card
        // Index 1 is the second card's Up, on the part's line. After the move, the part's line has
        // the lowest orderNumber.
        compose.onAllNodesWithContentDescription("Up")[1].performClick()
        until { lines[0].get("name").asString == "Part" }
        settled()

        // The second card is now the labor line, so the form shows Install outlets and the price
        // 85, which is replaced by 90.
        compose.onAllNodesWithContentDescription("Edit")[1].performClick()
        waitForText("Install outlets")
        compose.onNodeWithText("85").performTextReplacement("90")
        compose.onNodeWithText("Save").performClick()
        until { lines[1].get("price").asDouble == 90.0 }
        settled()

        // Index 0 is now the part's card; after Yes, only the labor line remains.
        compose.onAllNodesWithContentDescription("Delete")[0].performClick()
        compose.onNodeWithText("Yes").performClick()
        until { lines.map { it.get("name").asString } == listOf("Labor") }
    }

    // A second part of one category is offered, and a part line is edited on a new visit.
    @Test
    fun secondPartOfACategoryIsAddedAndPartLineIsEditedOnANewVisit() {
        val a = addWorkOrder("Acme HQ")
        val nav = open("workOrderDetails/$a")
        // Index 1 skips an earlier node with the text Part, the Item field showing its chosen
        // value, and reaches the Part field.
        val pickPart = { part: String ->
            compose.onAllNodesWithText("Part")[1].performClick() // the Part field, above the cards titled Part
            waitForText(part)
            compose.onAllNodesWithText(part).onLast().performClick()
        }
        // After each add the store must hold n + 1 lines: one after the breaker, two after the
        // outlet.
        for ((n, part) in listOf("20A Breaker", "GFCI Outlet").withIndex()) {
            choose("Item", "Part")
            choose("Category", "Electrical")
            pickPart(part)
            compose.onNodeWithText("Add Line").performClick()
            until { lines.size == n + 1 }
        }
        // Navigating to the same route again builds a fresh screen, so the edit below runs on a
        // new visit.
        compose.runOnUiThread { nav.navigate("workOrderDetails/$a") }
        waitForText("15A GFCI receptacle")
        // Edit at index 0 opens the breaker's line, which is switched to the HVAC air filter.
        compose.onAllNodesWithContentDescription("Edit")[0].performClick()
        choose("Category", "HVAC")
        pickPart("Air Filter 16x25")
        compose.onNodeWithText("Save").performClick()
        // The first line now carries the filter's 9.99, and the second keeps the outlet's 18.75.
        until { lines.map { it.get("price").asDouble } == listOf(9.99, 18.75) }
    }

    // A price that isn't a number is refused, and a taxable line's tax row covers its
    // whole quantity, as its total does.
    @Test
    fun aPriceThatIsNotANumberIsRefusedAndTheTaxRowCoversTheQuantity() {
        val a = addWorkOrder("Acme HQ")
        open("workOrderDetails/$a")
        choose("Item", "Part")
        choose("Category", "Electrical")
        choose("Part", "20A Breaker")
        waitForText("Single-pole 20 amp breaker")
        // 12.5 is the breaker's price as filled in; the comma form is refused and no line is
        // saved.
        compose.onNode(hasSetTextAction() and hasText("12.5")).performTextReplacement("12,5")
        compose.onNodeWithText("Add Line").performClick()
        waitForText("Enter a valid price.")
        assertEquals(0, lines.size)
        compose.onNode(hasSetTextAction() and hasText("12,5")).performTextReplacement("12.5")
        // The quantity field starts at 1 and is set to 3.
        compose.onNode(hasSetTextAction() and hasText("1")).performTextReplacement("3")
        compose.onNodeWithText("Add Line").performClick()
        until { lines.size == 1 }
        // 8.25% of 37.50 is 3.09375; shown to the cent, 37.50 plus that tax reads $40.59.
        waitForText("$40.59") // the card's total: 37.50 and the site's 8.25% tax
        // 37.50 at 6% would total 39.75, and 12.5 at 6% gives 0.75; neither figure may appear.
        compose.onAllNodesWithText("$39.75").assertCountEquals(0) // not a flat 6%
        compose.onAllNodesWithText("$0.75").assertCountEquals(0) // the tax of one unit
    }

    // Notes are searched, one is deleted, and one is added with the editor's HTML.
    @Test
    fun notesAreSearchedDeletedAndAdded() {
        val a = addWorkOrder("Acme HQ")
        addNote(a, "Site visit", "<p>Breaker tripped</p>")
        addNote(a, "Parts ordered", "<p>Two outlets</p>")
        open("workOrderNotes/$a")
        waitForText("Site visit")
        compose.onNodeWithText("Enter search term").performTextInput("Parts")
        compose.onNodeWithText("Go").performClick()
        // The search keeps only Parts ordered, so the single Delete Note button belongs to that
        // note.
        until { !shows("Site visit") && shows("Parts ordered") }
        compose.onNodeWithContentDescription("Delete Note").performClick()
        compose.onNodeWithText("Yes").performClick()
        // After the delete, the store's only note is Site visit.
        until { store.workOrderNotes.all().map { it.get("title").asString } == listOf("Site visit") }
        settled()
        compose.onNodeWithText("New").performClick()
        settled()
        compose.onNodeWithText("Add Note").performClick()
        // The editor answers with an empty body, and the form then refuses the missing title.
        answerEditor("")
        waitForText("Enter a title")
        // The title is the first editable field on the form.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Follow-up") // the title
        compose.onNodeWithText("Add Note").performClick()
        answerEditor("<p>Call back <b>Monday</b></p>")
        // The saved body must be exactly the HTML the editor answered with.
        until { store.workOrderNotes.all().any { it.get("body").asString == "<p>Call back <b>Monday</b></p>" } }
    }

    // A note's title and body are edited.
    @Test
    fun noteIsEdited() {
        val a = addWorkOrder("Acme HQ")
        addNote(a, "Site visit", "<p>Breaker tripped</p>")
        // single() also checks that the work order holds exactly one note.
        val id = store.workOrderNotes.all().single().get("noteID").asInt
        open("workOrderNoteEdit/$id")
        waitForText("Site visit")
        // The title field is found by its current text and replaced.
        compose.onNodeWithText("Site visit").performTextReplacement("Second visit")
        compose.onNodeWithText("Save").performClick()
        // The save reads the body from the editor, so the test answers it after tapping Save.
        answerEditor("<p>Breaker replaced</p>")
        until { store.workOrderNotes[id]!!.get("body").asString == "<p>Breaker replaced</p>" }
        assertEquals("Second visit", store.workOrderNotes[id]!!.get("title").asString)
    }

    // Two photos are uploaded and, after the upload, captioned on the new-photos screen.
    @Test
    fun photosAreUploadedAndCaptioned() {
        val a = addWorkOrder("Acme HQ")
        open("workOrderPhotos/$a")
        waitForText("Add Photo")
        compose.onNodeWithText("Add Photo").performClick()
        // The only toggle turns on viewing photos after upload, which leads to the screen with
        // Save All.
        compose.onNode(isToggleable()).performClick() // View photos after upload
        compose.onNodeWithText("Choose Photos").performClick()
        // Two files picked together become two photos.
        answerPicker(file("one.jpg", "JPEG-1"), file("two.jpg", "JPEG-2"))
        compose.onNodeWithText("Upload").performClick()
        waitForText("Save All")
        settled()
        // Each new photo's caption field reads photo. Once the first is replaced it no longer
        // matches, so index 0 then finds the second field.
        compose.onAllNodesWithText("photo")[0].performTextReplacement("Panel")
        compose.onAllNodesWithText("photo")[0].performTextReplacement("Meter")
        compose.onNodeWithText("Save All").performClick()
        // Captions are checked in orderNumber order: the first upload gets Panel.
        until { photos().map { it.get("title").asString } == listOf("Panel", "Meter") }
    }

    // All photos download as one zip, a selected one is deleted and one is captioned.
    @Test
    fun photosAreDownloadedDeletedAndEdited() {
        val a = addWorkOrder("Acme HQ")
        uploadPhoto(a, "panel.jpg"); uploadPhoto(a, "meter.jpg")
        open("workOrderPhotos/$a")
        waitForText("(2) Photos for WO# $a")
        compose.onNodeWithText("Download All").performClick()
        val zip = file("photos.zip")
        // Download All writes the zip into the file the picker is answered with; the test waits
        // until that file has content.
        answerPicker(zip)
        until { zip.length() > 0 }
        // Entries are read until getNextEntry returns null, and they must come in upload order.
        assertEquals(listOf("panel.jpg", "meter.jpg"), generateSequence(ZipInputStream(zip.inputStream())::getNextEntry).map { it.name }.toList())

        // The first toggle selects the first photo, panel; of the two Delete taps, the second is
        // the dialog's confirm.
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.onAllNodesWithText("Delete").onLast().performClick()
        // Only the photo titled meter remains.
        until { photos().map { it.get("title").asString } == listOf("meter") }
        settled()
        compose.onNodeWithContentDescription("Edit Photo").performClick()
        settled()
        // Clearing the title makes Save Photo refuse the save with Enter a title.
        compose.onNodeWithText("meter").performTextReplacement("")
        compose.onNodeWithText("Save Photo").performClick()
        waitForText("Enter a title")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Gas meter")
        compose.onNodeWithText("Save Photo").performClick()
        until { photos().single().get("title").asString == "Gas meter" }
    }

    // A photo dragged onto the next one's place takes its place in the saved order.
    @Test
    fun photosAreSortedByDrag() {
        val a = addWorkOrder("Acme HQ")
        uploadPhoto(a, "first.jpg"); uploadPhoto(a, "second.jpg"); uploadPhoto(a, "third.jpg")
        open("workOrderSortPhotos/$a")
        waitForText("(3) Photos for WO# $a")
        val grid = compose.onNode(hasScrollToIndexAction())
        // Bounds are in root coordinates, but touch input is relative to the grid, so the grid's
        // top-left is subtracted.
        val from = compose.onNodeWithContentDescription("first").fetchSemanticsNode().boundsInRoot
        val to = compose.onNodeWithContentDescription("second").fetchSemanticsNode().boundsInRoot
        val origin = grid.fetchSemanticsNode().boundsInRoot.topLeft
        grid.performTouchInput {
            down(from.center - origin)
            // Holding past the long-press timeout starts the drag, and the one-pixel move then
            // begins it.
            advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
            moveBy(Offset(1f, 0f))
        }
        // Eight steps of a sixth of the gap travel 8/6 of the way, past the second photo's centre,
        // so that photo gives up its place.
        repeat(8) { grid.performTouchInput { moveBy((to.center - from.center) / 6f) } }
        grid.performTouchInput { up() }
        // The dragged first photo lands in second place.
        until { photos().map { it.get("title").asString } == listOf("second", "first", "third") }
    }

    // A folder is made (not without a name); a file is uploaded, renamed, secured,
    // downloaded and deleted; the folder is deleted as a selection.
    @Test
    fun attachmentsAreFoldersAndFiles() {
        val a = addWorkOrder("Acme HQ")
        open("workOrderAttachments/$a")
        waitForText("New Folder")
        compose.onNodeWithText("New Folder").performClick()
        waitForText("Create")
        // Holding the clock keeps the empty-name toast on screen; one frame is advanced so it is
        // drawn, and then the clock runs freely again.
        compose.mainClock.autoAdvance = false // the toast goes after four seconds
        compose.onNodeWithText("Create").performClick()
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("Folder name cannot be empty!").assertExists()
        compose.mainClock.autoAdvance = true
        // The folder name is the first editable field in the dialog.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Plans")
        compose.onNodeWithText("Create").performClick()
        until { attachments().any { it.get("name").asString == "Plans" } }
        settled()
        compose.onNodeWithText("Upload").performClick()
        compose.onNodeWithText("Select Files").performClick()
        answerPicker(file("spec.txt", "Panel 200A"))
        // The last Upload is the dialog's button, not the screen's.
        compose.onAllNodesWithText("Upload").onLast().performClick()
        until { attachments().any { it.get("kind").asString == "file" } }
        settled()
        // Index 1 is the file's Actions menu; the folder's menu comes first.
        compose.onAllNodesWithContentDescription("Actions")[1].performClick()
        compose.onNodeWithText("Rename").performClick()
        // The name field is the last editable field, the one in the rename dialog.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextReplacement("spec.txt")
        compose.onAllNodesWithText("Rename").onLast().performClick()
        until { attachments().any { it.get("name").asString == "spec.txt" } }
        settled()
        compose.onAllNodesWithContentDescription("Actions")[1].performClick()
        compose.onNodeWithText("Security").performClick()
        compose.onNodeWithText("Security Level").performClick()
        compose.onNodeWithText("Shop Only").performClick()
        compose.onNodeWithText("Update").performClick()
        // single{} also checks that the store holds exactly one file.
        until { attachments().single { it.get("kind").asString == "file" }.get("security").asString == "Shop Only" }

        settled()
        compose.onAllNodesWithContentDescription("Actions")[1].performClick()
        compose.onNodeWithText("Download").performClick()
        val copy = file("copy.txt")
        answerPicker(copy)
        // The downloaded copy must hold the uploaded text.
        until { copy.readText() == "Panel 200A" }
        settled()
        compose.onAllNodesWithContentDescription("Actions")[1].performClick()
        // The first tap picks Delete in the menu, and the second confirms in the dialog.
        compose.onAllNodesWithText("Delete").onLast().performClick()
        compose.onAllNodesWithText("Delete").onLast().performClick()
        until { attachments().none { it.get("kind").asString == "file" } }
        settled()

        compose.onAllNodes(isToggleable())[0].performClick() // the folder
        compose.onNodeWithText("Delete").performClick()
        compose.onAllNodesWithText("Delete").onLast().performClick()
        until { attachments().none { it.get("name").asString == "Plans" } }
    }

    // A file uploaded inside a folder goes into that folder, and Back leads to the root.
    @Test
    fun fileIsUploadedIntoTheOpenFolder() {
        val a = addWorkOrder("Acme HQ")
        // The folder is made through the service before the screen opens, so it is listed at once.
        runBlocking { RetrofitClient.createService(WorkOrderAttachmentService::class.java).createFolder(CreateFolderRequest("$a", "Plans", "All")) }
        open("workOrderAttachments/$a")
        waitForText("Plans")
        // Tapping the folder opens it, so the upload below goes into it.
        compose.onNodeWithText("Plans").performClick()
        settled()
        compose.onNodeWithText("Upload").performClick()
        compose.onNodeWithText("Select Files").performClick()
        answerPicker(file("spec.txt", "Panel 200A"))
        compose.onAllNodesWithText("Upload").onLast().performClick()
        // The stored file's subdirectory is the folder's name.
        until { attachments().any { it.get("kind").asString == "file" && it.get("subdirectory").asString == "Plans" } }
        settled()
        compose.onNodeWithText("Back").performClick()
        // Back returns to the root, where Plans is listed and no node reads file.
        until { !shows("file") && shows("Plans") }
    }

    /**
     * Sorted so that indices follow the saved photo order.
     */
    private fun photos() = store.photos.all().sortedBy { it.get("orderNumber").asInt }
    private fun attachments() = store.attachments.all()

    /**
     * Each photo's bytes are its own name, so every upload differs; the work order id is sent as a
     * text/plain part.
     */
    private fun uploadPhoto(woID: Int, name: String) = runBlocking {
        RetrofitClient.createService(WorkOrderPhotoService::class.java).uploadPhotos(
            MultipartBody.Part.createFormData("file", name, name.toRequestBody("image/jpeg".toMediaType())),
            woID.toString().toRequestBody("text/plain".toMediaType()))
    }

    /**
     * Adds a note with the given title and HTML body through the app's note service, so a test can
     * start with notes in place.
     */
    private fun addNote(woID: Int, title: String, body: String) = runBlocking {
        RetrofitClient.createService(WorkOrderNoteService::class.java)
            .addNote(NotesModel(0, woID, title, body, null, "", "All"))
    }
}
