package com.evrevik.portal.ui.messages

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.evrevik.portal.navigation.messageRoutes
import com.evrevik.portal.testing.StubServerRule
import com.evrevik.portal.testing.setRoutes
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A tall phone screen, so the lazy page shows the sidebar, search card and list at once.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class MessagesTest {
    @get:Rule val stub = StubServerRule()
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    private fun waitFor(text: String) = compose.waitUntil(5000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun webView(v: View = compose.activity.window.decorView): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    /** Clicks Send and answers the editor's getContent() with [html], as TinyMCE would. */
    private fun send(html: String) {
        compose.onNodeWithText("Send Message").performScrollTo().performClick()
        compose.runOnIdle { shadowOf(webView()).lastEvaluatedJavascriptCallback.onReceiveValue("\"$html\"") }
    }

    @Test
    fun whatTheAdminSendsArrivesUnreadInTheTechsInboxAndReadingMarksItRead() {
        stub.signInAsAdmin()
        val nav = compose.setRoutes("composeMessage/New/0") { messageRoutes(it) }
        waitFor("Select a user")
        compose.onNodeWithText("Select a user").performClick()
        compose.onNodeWithText("Marco Reyes").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Parts order")
        send("<p>The parts arrive Monday.</p>")
        waitFor("Acme Telecom Message Center")

        stub.signInAsTech()
        compose.runOnIdle { nav.navigate("messages") }
        waitFor("Parts order")
        compose.onNodeWithText("(1)").assertExists()
        compose.onNodeWithText("Parts order").performClick()
        compose.waitUntil(5000) { compose.onAllNodesWithContentDescription("Reply").fetchSemanticsNodes().isNotEmpty() }
        assertEquals("Inbox", nav.currentBackStackEntry?.arguments?.getString("folder"))
        assertEquals(true, stub.server.store.messages.where { it.get("_owner").asInt == 2 }.single().get("messRead").asBoolean)
    }
}
