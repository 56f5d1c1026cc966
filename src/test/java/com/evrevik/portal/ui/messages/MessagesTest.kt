/*
 * Exercises the messaging screens against the stub server: composing, reading, paging, searching,
 * moving, deleting, restoring and marking unread. Messages are made either through the compose
 * screen or straight through the app's MessageService. Signing in as another user between steps
 * changes whose folders the next requests read. The compose body comes from a WebView editor, so
 * send() answers the editor's content request itself. Assertions find each user's copy of a
 * message in the stub store by its _owner field.
 */
package com.evrevik.portal.ui.messages

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import com.evrevik.portal.models.ComposeMessageModel
import com.evrevik.portal.navigation.messageRoutes
import com.evrevik.portal.network.MessageService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.testing.StubServerRule
import com.evrevik.portal.testing.setRoutes
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A tall phone screen, so the lazy page shows the sidebar, search card and list at once (the
// default width: under Robolectric, at w411dp the move dialog's drop-down never lets Compose idle).
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class MessagesTest {
    @get:Rule val stub = StubServerRule()
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Polls up to five seconds for any node whose text matches exactly; substrings do not count.
     */
    private fun waitFor(text: String) = compose.waitUntil(5000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Walks the view tree depth first and returns the first WebView, which hosts the editor, or
     * null if there is none.
     */
    private fun webView(v: View = compose.activity.window.decorView): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    /** Clicks Send and answers the editor's getContent() with [html], as TinyMCE would. */
    private fun send(html: String) {
        compose.onNodeWithText("Send Message").performScrollTo().performClick()
        // runOnIdle lets the click's script call happen first. The callback gets html wrapped in
        // double quotes, the JSON string form a script result takes, so html must not itself
        // contain double quotes.
        compose.runOnIdle { shadowOf(webView()).lastEvaluatedJavascriptCallback.onReceiveValue("\"$html\"") }
    }

    @Test
    fun whatTheAdminSendsArrivesUnreadInTheTechsInboxAndReadingMarksItRead() {
        stub.signInAsAdmin()
        // New with source 0 opens an empty compose form.
        val nav = compose.setRoutes("composeMessage/New/0") { messageRoutes(it) }
        waitFor("Select a user")
        compose.onNodeWithText("Select a user").performClick()
        compose.onNodeWithText("Marco Reyes").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Parts order")
        send("<p>The parts arrive Monday.</p>")
        // A successful send returns to the message center's list.
        waitFor("Acme Telecom Message Center")

        // From here on requests are the tech's, so the inbox shown is user 2's.
        stub.signInAsTech()
        compose.runOnIdle { nav.navigate("messages") }
        waitFor("Parts order")
        // The unread count reads (1) before the message is opened.
        compose.onNodeWithText("(1)").assertExists()
        compose.onNodeWithText("Parts order").performClick()
        compose.waitUntil(5000) { compose.onAllNodesWithContentDescription("Reply").fetchSemanticsNodes().isNotEmpty() }
        assertEquals("Inbox", nav.currentBackStackEntry?.arguments?.getString("folder"))
        // Opening it sets messRead on the tech's own copy (owner 2) in the store.
        assertEquals(true, stub.server.store.messages.where { it.get("_owner").asInt == 2 }.single().get("messRead").asBoolean)
    }

    /** Sends each subject to [toUserID] through the app's MessageService, as the signed-in user. */
    /** The admin's "Parts order" opened by the tech, once the reader shows [icon]. */
    private fun readPartsOrderAsTech(icon: String): NavHostController {
        // Only one message is sent, and the route below opens it as message 1 in the tech's inbox.
        sendAs(stub::signInAsAdmin, 2, "Parts order")
        stub.signInAsTech()
        val nav = compose.setRoutes("messages") { messageRoutes(it) }
        compose.runOnIdle { nav.navigate("readMessage/Inbox/1") }
        // The given action icon showing is the sign that the reader has loaded.
        compose.waitUntil(5000) { compose.onAllNodesWithContentDescription(icon).fetchSemanticsNodes().isNotEmpty() }
        return nav
    }

    private fun sendAs(signIn: () -> Unit, toUserID: Int, vararg subjects: String) {
        signIn()
        // The service goes straight to the stub server without the UI, using whoever signed in
        // just before.
        val service = RetrofitClient.createService(MessageService::class.java)
        runBlocking { subjects.forEach { service.composeMessage(ComposeMessageModel(toUserID, 0, it, "<p>$it</p>")) } }
    }

    @Test
    fun pagesFollowThePageSizeAndAFolderOrSearchStartsAtPageOne() {
        // The tech ends up with four inbox messages and one sent message, and stays signed in for
        // the screen.
        sendAs(stub::signInAsAdmin, 2, "Order 1", "Order 2", "Order 3", "Order 4")
        sendAs(stub::signInAsTech, 1, "Timesheet")
        compose.setRoutes("messages") { messageRoutes(it) }
        waitFor("Page 1 of 1")
        // A page size of 3 splits the four inbox messages into two pages.
        compose.onNodeWithText("3").performClick()
        waitFor("Page 1 of 2")
        compose.onNodeWithText("›").performClick()
        waitFor("Page 2 of 2")
        // The Sent folder opens at page 1 even though the inbox was on page 2.
        compose.onNodeWithText("Sent", substring = true).performClick()
        waitFor("Timesheet")
        compose.onNodeWithText("Page 1 of 1").assertExists()

        compose.onNodeWithText("Inbox", substring = true).performClick()
        waitFor("Page 1 of 2")
        // The search is lower case yet finds Order 3, and the result starts back at page 1 of 1.
        compose.onNode(hasSetTextAction()).performTextInput("order 3")
        compose.onNodeWithText("Go").performClick()
        waitFor("Page 1 of 1")
        compose.onNodeWithText("Order 3").assertExists()
        compose.onNodeWithText("Order 4").assertDoesNotExist()
    }

    @Test
    fun selectedMessagesMoveToSavedThenDeleteToTrashWhichEmpties() {
        sendAs(stub::signInAsAdmin, 2, "Invoice", "Quote", "Visit")
        stub.signInAsTech()
        compose.setRoutes("messages") { messageRoutes(it) }
        waitFor("Visit")
        // The toggles at indexes 1 and 2 select two of the three messages.
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.onAllNodes(isToggleable())[2].performClick()
        compose.onNodeWithText("Move").performClick()
        compose.onNodeWithText("Folder").performClick()
        // onLast takes the option in the open drop-down rather than the sidebar's Saved entry; the
        // same goes for the Move button below.
        compose.onAllNodesWithText("Saved").onLast().performClick()
        compose.onAllNodesWithText("Move").onLast().performClick()
        // Saved's count becomes (2).
        waitFor("(2)")

        compose.onAllNodesWithText("Saved", substring = true).onFirst().performClick()
        waitFor("Page 1 of 1")
        // The Saved folder is empty after this delete, so the toggle at index 0 covers both
        // messages.
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.onNodeWithText("Delete").performClick()
        // The last Delete is the confirmation dialog's button.
        compose.onAllNodesWithText("Delete").onLast().performClick()
        waitFor("No messages found in your Saved")

        compose.onAllNodesWithText("Trash", substring = true).onFirst().performClick()
        waitFor("Restore")
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.onAllNodesWithText("Delete").onLast().performClick()
        // Deleting from Trash removes the messages for good, so the folder ends empty.
        waitFor("No messages found in your Trash")
        // Only the message never moved is left, still in the tech's Inbox.
        assertEquals(listOf("Inbox"), stub.server.store.messages.where { it.get("_owner").asInt == 2 }.map { it.get("folder").asString })
    }

    // Reply goes back to the sender with the text quoted; forward leaves the recipient to choose.
    // An empty body or no recipient is shown at its field and nothing is sent.
    @Test
    fun replyAndForwardPrefillTheFormAndItsChecksHoldTheSend() {
        val nav = readPartsOrderAsTech("Reply")
        compose.onNodeWithContentDescription("Reply").performClick()
        waitFor("Reply: Parts order")
        // Reply fills in the original sender as the recipient.
        compose.onNodeWithText("Dana Whitfield").assertExists()
        // An empty paragraph counts as an empty body and holds the send.
        send("<p><br></p>")
        waitFor("Enter body text")
        send("<p>Thanks</p>")
        waitFor("Acme Telecom Message Center")
        // After the send the reader is still just below the message center on the back stack.
        assertEquals("readMessage/{folder}/{messID}", nav.previousBackStackEntry?.destination?.route)
        // The admin (owner 1) receives exactly one copy of the reply.
        assertEquals(1, stub.server.store.messages.where { it.get("_owner").asInt == 1 && it.get("subject").asString == "Reply: Parts order" }.size)

        compose.runOnIdle { nav.navigate("composeMessage/Forward/1") }
        waitFor("Forward: Parts order")
        send("<p>FYI</p>")
        // With no recipient chosen, a second node with the placeholder text appears, and nothing
        // is sent.
        compose.waitUntil(5000) { compose.onAllNodesWithText("Select a user").fetchSemanticsNodes().size == 2 }
        // Four rows in total: the original and the reply, each stored once per side. The forward
        // added none.
        assertEquals(4, stub.server.store.messages.all().size)
    }

    @Test
    fun theOpenMessageMovesToSavedAndItsDeleteSendsItToTrash() {
        readPartsOrderAsTech("Move")
        // Reads the folder of the tech's own copy fresh from the store on each call.
        val mine = { stub.server.store.messages.where { it.get("_owner").asInt == 2 }.single().get("folder").asString }
        compose.onNodeWithContentDescription("Move").performClick()
        compose.onNodeWithText("Folder").performClick()
        compose.onAllNodesWithText("Saved").onLast().performClick()
        compose.onNodeWithText("Move").performClick()
        // Saved's count becomes (1).
        waitFor("(1)")
        assertEquals("Saved", mine())

        compose.onNodeWithContentDescription("Delete").performClick()
        compose.onNodeWithText("Delete").performClick()
        waitFor("Acme Telecom Message Center")
        // Deleting from the reader moves the copy to Trash and returns to the message center.
        assertEquals("Trash", mine())
    }

    @Test
    fun restoreInTrashBringsTheMessageBackToItsFolder() {
        sendAs(stub::signInAsAdmin, 2, "Invoice")
        stub.signInAsTech()
        // The message is deleted through the service, so it is already in Trash when the screen
        // first loads.
        runBlocking { RetrofitClient.createService(MessageService::class.java).deleteMessage(1, "Inbox") }
        compose.setRoutes("messages") { messageRoutes(it) }
        waitFor("No messages found in your Inbox")
        compose.onAllNodesWithText("Trash", substring = true).onFirst().performClick()
        waitFor("Invoice")
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.onNodeWithText("Restore").performClick()
        compose.onAllNodesWithText("Delete").onLast().performClick()
        waitFor("No messages found in your Trash")
        // The message goes back to Inbox, the folder it was deleted from.
        assertEquals("Inbox", stub.server.store.messages[1]?.get("folder")?.asString)
    }

    @Test
    fun markAsUnreadOnTheOpenMessageCountsItUnreadAgain() {
        readPartsOrderAsTech("Mark as Unread")
        compose.onNodeWithContentDescription("Mark as Unread").performClick()
        // The unread count shows (1) again and the stored copy has messRead false.
        waitFor("(1)")
        assertEquals(false, stub.server.store.messages[1]?.get("messRead")?.asBoolean)
    }
}
