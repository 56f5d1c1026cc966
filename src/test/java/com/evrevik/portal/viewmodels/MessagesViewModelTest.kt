/*
 * Checks how MessagesViewModel calls a faked MessageService: the folder and search filter it
 * sends, the page count and folder counts it keeps, and which error text each action hands its
 * error callback when the server answers success false.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.ComposeMessageModel
import com.evrevik.portal.models.FolderCounts
import com.evrevik.portal.models.request.BulkMoveRequest
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.MessagesResponse
import com.evrevik.portal.network.MessageService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessagesViewModelTest {
    @Test
    fun theFolderIsListedAndSearchFiltersIt() {
        // Every call gets 25 messages, so at 12 a page the view model should show 3 pages.
        val fake = fake<MessageService> { _, _ -> ok(MessagesResponse(emptyList(), 25, FolderCounts(25, 3, 2, 1))) }
        val vm = MessagesViewModel(fake.service, prefs())
        vm.setFolder("Saved")
        vm.searchField.value = "Subject"
        vm.searchValue.value = "invoice"

        vm.loadMessages(); idle()
        vm.searchMessages(); idle()

        assertEquals(listOf("getMessages[Saved, 1, 12]", "searchMessages[Saved, Subject, invoice, 1, 12]"), fake.calls)
        assertEquals(3, vm.totalPages.value)
        assertEquals(FolderCounts(25, 3, 2, 1), vm.folderCounts.value)
    }

    @Test
    fun sendPassesTheServerMessageOnWhileDeleteShowsFixedText() {
        // Every call, delete included, is answered with success false and this message.
        val fake = fake<MessageService> { _, _ -> ok(GenericResponse(false, "No recipient.")) }
        val vm = MessagesViewModel(fake.service, prefs())
        val errors = mutableListOf<String>()

        vm.composeMessage(ComposeMessageModel(0, 1, "Hi", "Body"), {}, { errors += it }); idle()
        vm.deleteMessage(4, {}, { errors += it }); idle()
        vm.bulkMove(listOf(4, 5), "Trash", {}, { errors += it }); idle()

        // Send and bulk move pass the server's message on, while delete replaces it with its own
        // text.
        assertEquals(listOf("No recipient.", "Failed to delete message.", "No recipient."), errors)
        // With no setFolder call, delete sends Inbox as the folder.
        assertEquals("deleteMessage[4, Inbox]", fake.calls[1])
        assertEquals("bulkMove[${BulkMoveRequest(listOf(4, 5), "Trash")}]", fake.calls[2])
    }
}
