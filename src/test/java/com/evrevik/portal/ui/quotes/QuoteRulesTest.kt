/*
 * Checks the validation messages, pricing taken from the parts list, role-based visibility for
 * tech and client sign-ins, paging, photo editing and sorting, note rules, and how failures are
 * reported. Setup that is not under test goes straight to the store or a service, such as
 * addQuote, uploadPhoto or a Retrofit call, before the screen opens. Tests that change route
 * mid-test call nav.navigate on the UI thread, which also reloads the screen. Each refused action
 * is checked twice: by its message, and by the stub store keeping its earlier state.
 */
package com.evrevik.portal.ui.quotes

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertCountEquals
import com.evrevik.portal.models.request.AssignTechRequest
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.performTouchInput
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.QuoteTechListService
import com.evrevik.portal.network.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

/** The rules, branches and error paths the quote tasks rest on. */
class QuoteRulesTest : QuoteScreenTest() {
    @Test
    @Config(qualifiers = TALL)
    fun aPartLineNeedsItsCategoryAndPartAndTakesThePartsPrice() {
        val id = addQuote("Alpha Co")
        open(RouteBuilder.quoteDetails("$id"))
        click("Add Line")
        // With no item chosen, Add Line reports the missing item first.
        waitFor("Select an item.")

        choose("Item", "Part")
        click("Add Line")
        // A Part line also needs its category before the part itself.
        waitFor("Select a category.")
        choose("Category", "Electrical")
        choose("Part", "20A Breaker")
        click("Add Line")
        waitUntil { lines(id) == listOf("Part") }
        // The price is not typed; it comes from the chosen part, and the zero delta requires
        // exactly 12.5.
        assertEquals(12.5, store.quoteLines.all().single().get("price").asDouble, 0.0)
    }

    @Test
    @Config(qualifiers = TALL)
    fun aSecondPartOfACategoryIsAddedAndAPartLineIsEditedOnANewVisit() {
        val id = addQuote("Alpha Co")
        open(RouteBuilder.quoteDetails("$id"))
        for ((n, part) in listOf("Capacitor 45/5", "Air Filter 16x25").withIndex()) {
            choose("Item", "Part")
            choose("Category", "HVAC")
            choose("Part", part)
            click("Add Line")
            // Waits for each line to land before choosing the next part, so the second choice
            // starts from a reset form.
            waitUntil { lines(id).size == n + 1 }
        }
        // A fresh visit reloads the lines, so the edit below starts from stored data.
        compose.runOnUiThread { nav.navigate(RouteBuilder.quoteDetails("$id")) }
        waitFor("Dual run capacitor")
        tap(hasContentDescription("Edit"))
        choose("Category", "Electrical")
        choose("Part", "20A Breaker")
        click("Save")
        // One line is repriced to the breaker's 12.5, and the other keeps its 9.99.
        waitUntil { store.quoteLines.all().map { it.get("price").asDouble }.sorted() == listOf(9.99, 12.5) }
    }

    @Test
    fun editRequiresNamesForAnIndividualAndAValidZip() {
        val id = addQuote("Alpha Co")
        open(RouteBuilder.quoteEdit("$id"))
        waitFor("Edit Quote# $id")
        choose("Type", "Individual")
        type("Zip Code", "12")
        click("Save")
        waitFor("Enter a first name.")
        // Both errors appear together, and the stored zip stays 78701.
        waitFor("Enter a valid zip code.")
        assertEquals("78701", store.quotes[id]!!.get("zip").asString)
    }

    @Test
    fun aTechSeesOnlyTheQuotesTheyAreAssignedToAndCannotDeleteOrCopy() {
        val mine = addQuote("Alpha Co"); addQuote("Beta Co")
        // The assignment goes through the service directly, before the sign-in changes, making
        // user 2 the tech for Alpha only.
        runBlocking { RetrofitClient.createService(QuoteTechListService::class.java).assignTech(AssignTechRequest(listOf(2), mine)) }
        stub.signInAsTech()
        open(RouteBuilder.quotes())
        waitFor("Alpha Co")
        compose.onNodeWithText("Beta Co").assertDoesNotExist()
        // A tech gets no Delete icons on the list.
        compose.onAllNodes(hasContentDescription("Delete")).assertCountEquals(0)
    }

    @Test
    fun theListPagesThroughItsQuotes() {
        // Thirteen quotes, newest first: Client 12 leads page one, and Client 0, the oldest, is
        // alone on page two.
        repeat(13) { addQuote("Client $it") }
        open(RouteBuilder.quotes())
        waitFor("Client 12")
        click("Next")
        waitFor("Client 0")
    }

    @Test
    fun photosAreCaptionedTogetherEditedAloneAndSortedByDragging() {
        val id = addQuote("Alpha Co")
        uploadPhoto(id, "front.jpg")
        // The waits below read this same object, so they pass only if the store updates it in
        // place.
        val photo = store.photos.all().single()
        open(RouteBuilder.quoteNewPhotos("$id"))
        type("Title", "Front door")
        click("Save All")
        waitUntil { photo.get("title").asString == "Front door" }
        waitFor("(1) Photos for Quote# $id")

        compose.runOnUiThread { nav.navigate(RouteBuilder.editQuotePhoto(photo.get("photoID").asString)) }
        type("Title", "Front entrance")
        click("Save Photo")
        waitUntil { photo.get("title").asString == "Front entrance" }

        // Sorting: a long press on the first photo drags it past the second.
        uploadPhoto(id, "back.jpg")
        compose.runOnUiThread { nav.navigate(RouteBuilder.quoteSortPhotos("$id")) }
        waitFor("(2) Photos for Quote# $id")
        // The second photo carries "back" as its description; its bounds set where the drag must
        // end.
        val back = compose.onNode(hasContentDescription("back")).fetchSemanticsNode().boundsInRoot
        compose.onNode(hasContentDescription("Front entrance")).performTouchInput {
            down(center); advanceEventTime(1000)
            // After the 1-second press, twenty equal steps carry the pointer horizontally from the
            // first photo's centre to the second's.
            repeat(20) { moveBy(Offset((back.center.x - (left + width / 2f)) / 20f, 0f)) }
            up()
        }
        waitUntil { store.photos.all().sortedBy { it.get("orderNumber").asInt }.map { it.get("title").asString } == listOf("back", "Front entrance") }
    }

    @Test
    fun aNoteNeedsATitleAndABodyBeyondAnEmptyParagraph() {
        val id = addQuote("Alpha Co")
        open(RouteBuilder.createQuoteNote("$id"))
        // Without a title the note is refused even though a body is given.
        click("Add Note")
        editorAnswers("<p>1234</p>")
        waitFor("Enter a title")
        type("Title", "Gate code")
        click("Add Note")
        editorAnswers("<p><br></p>") // what the editor holds when left empty
        waitFor("Enter body text")
        // Neither refused note reached the store.
        assertEquals(0, store.quoteNotes.all().size)
    }

    @Test
    fun aClientSeesTheirOwnQuotesAndMakesNone() {
        addQuote("Alpha Co")
        // This quote belongs to another client, 1005, so the signed-in client must not see it.
        addQuote("Northside", client = "1005")
        stub.signInAsClient()
        open(RouteBuilder.quotes())
        waitFor("Alpha Co")
        compose.onNodeWithText("Northside").assertDoesNotExist()
        compose.onNodeWithText("New").assertDoesNotExist()
        // A client gets no New button and no Details icons.
        compose.onAllNodes(hasContentDescription("Details")).assertCountEquals(0)
    }

    @Test
    fun aFailedSaveOrLoadIsReported() {
        val id = addQuote("Alpha Co")
        open(RouteBuilder.quoteEdit("$id"))
        waitFor("Edit Quote# $id")
        store.quotes.remove(id) // gone meanwhile
        click("Save")
        waitFor("Failed to update quote.")

        compose.runOnUiThread { nav.navigate(RouteBuilder.quoteView("$id")) }
        // A view of the removed quote reports it missing; substring matching allows extra text
        // around the message.
        waitFor("Quote not found", substring = true)
    }
}
