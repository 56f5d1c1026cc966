package com.evrevik.portal.ui.workorders

import androidx.compose.ui.test.hasSetTextAction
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
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 12 to 15: a work order's line items, notes, photos and attachments. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp") // tall, so lists show every row; a set width makes dialogs with text fields never settle
class WorkOrderPartsTest : WorkOrderScreens() {

    private fun choose(field: String, option: String) {
        waitForText(field)
        compose.onAllNodesWithText(field).onLast().performClick()
        waitForText(option)
        compose.onAllNodesWithText(option).onLast().performClick()
    }

    private val lines get() = store.workOrderLines.all().sortedBy { it.get("orderNumber").asInt }

    // Job 12: Add Line refuses a line without an item; one picked from the items is added with the
    // item's price and description.
    @Test
    fun lineIsAddedFromAnItem() {
        val a = addWorkOrder("Acme HQ")
        open("workOrderDetails/$a")
        waitForText("Line Items for WO# $a")
        compose.onNodeWithText("Add Line").performClick()
        waitForText("Select an item.")
        choose("Item", "Labor")
        waitForText("Technician labor, per hour")
        compose.onNodeWithText("Add Line").performClick()
        until { lines.size == 1 }
        assertEquals(85.0, lines[0].get("price").asDouble, 0.0)
        waitForText("$85") // the card's price
    }

    // Job 12: a part is picked by its category; a line is moved up, edited and deleted.
    @Test
    fun partLineIsPickedByCategoryAndLinesAreMovedEditedAndDeleted() {
        val a = addWorkOrder("Acme HQ")
        addLabor(a, "Install outlets", 85.0)
        open("workOrderDetails/$a")
        choose("Item", "Part")
        choose("Category", "Electrical")
        choose("Part", "GFCI Outlet")
        waitForText("15A GFCI receptacle")
        compose.onNodeWithText("Add Line").performClick()
        until { lines.size == 2 }

        waitForText("$18.75") // the part's card
        compose.onAllNodesWithContentDescription("Up")[1].performClick()
        until { lines[0].get("name").asString == "Part" }

        compose.onAllNodesWithContentDescription("Edit")[1].performClick()
        waitForText("Install outlets")
        compose.onNodeWithText("85").performTextReplacement("90")
        compose.onNodeWithText("Save").performClick()
        until { lines[1].get("price").asDouble == 90.0 }

        compose.onAllNodesWithContentDescription("Delete")[0].performClick()
        compose.onNodeWithText("Yes").performClick()
        until { lines.map { it.get("name").asString } == listOf("Labor") }
    }

    // Job 13: notes are searched, one is deleted, and one is added with the editor's HTML.
    @Test
    fun notesAreSearchedDeletedAndAdded() {
        val a = addWorkOrder("Acme HQ")
        addNote(a, "Site visit", "<p>Breaker tripped</p>")
        addNote(a, "Parts ordered", "<p>Two outlets</p>")
        open("workOrderNotes/$a")
        waitForText("Site visit")
        compose.onNodeWithText("Enter search term").performTextInput("Parts")
        compose.onNodeWithText("Go").performClick()
        compose.waitUntil(5000) { compose.onAllNodesWithText("Site visit").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithContentDescription("Delete Note").performClick()
        compose.onNodeWithText("Yes").performClick()
        until { store.workOrderNotes.all().map { it.get("title").asString } == listOf("Site visit") }

        waitForText("New")
        compose.onNodeWithText("New").performClick()
        waitForText("Add Note")
        compose.onNodeWithText("Add Note").performClick()
        answerEditor("")
        waitForText("Enter a title")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Follow-up") // the title
        compose.onNodeWithText("Add Note").performClick()
        answerEditor("<p>Call back <b>Monday</b></p>")
        until { store.workOrderNotes.all().any { it.get("body").asString == "<p>Call back <b>Monday</b></p>" } }
    }

    // Job 13: a note's title and body are edited.
    @Test
    fun noteIsEdited() {
        val a = addWorkOrder("Acme HQ")
        addNote(a, "Site visit", "<p>Breaker tripped</p>")
        val id = store.workOrderNotes.all().single().get("noteID").asInt
        open("workOrderNoteEdit/$id")
        waitForText("Site visit")
        compose.onNodeWithText("Site visit").performTextReplacement("Second visit")
        compose.onNodeWithText("Save").performClick()
        answerEditor("<p>Breaker replaced</p>")
        until { store.workOrderNotes[id]!!.get("body").asString == "<p>Breaker replaced</p>" }
        assertEquals("Second visit", store.workOrderNotes[id]!!.get("title").asString)
    }

    private fun addNote(woID: Int, title: String, body: String) = runBlocking {
        RetrofitClient.createService(WorkOrderNoteService::class.java)
            .addNote(NotesModel(0, woID, title, body, null, "", "All"))
    }
}
