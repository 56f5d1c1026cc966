package com.evrevik.portal.ui.lists

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.printToString
import androidx.navigation.NavHostController
import com.evrevik.portal.navigation.attachmentRoutes
import com.evrevik.portal.navigation.clientRoutes
import com.evrevik.portal.navigation.contactRoutes
import com.evrevik.portal.navigation.locationRoutes
import com.evrevik.portal.navigation.noteRoutes
import com.evrevik.portal.navigation.paymentRoutes
import com.evrevik.portal.navigation.phoneRoutes
import com.evrevik.portal.testing.StubServerRule
import com.evrevik.portal.testing.setRoutes
import com.google.gson.Gson
import org.junit.Rule
import org.robolectric.Shadows.shadowOf

/**
 * The route groups of the lists across clients (and the clients' group they lead to) in a NavHost
 * against the stub server, with the steps the tests take on their screens.
 */
abstract class ListScreens {
    @get:Rule val stub = StubServerRule()
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    val store get() = stub.server.store
    lateinit var nav: NavHostController

    /** Signs in (as the admin unless told otherwise) and opens route. */
    fun open(route: String, signIn: () -> Unit = { stub.signInAsAdmin() }): NavHostController {
        signIn()
        nav = compose.setRoutes(route) {
            paymentRoutes(it); locationRoutes(it); contactRoutes(it); noteRoutes(it)
            attachmentRoutes(it); phoneRoutes(it); clientRoutes(it)
        }
        return nav
    }

    /** Opens route from the current screen, as a tap on its menu entry does. */
    fun go(route: String) = compose.runOnUiThread { nav.navigate(route) }

    fun asClient() = { stub.signInAsClient(); Unit }

    fun until(test: () -> Boolean) = dumpOnFail { compose.waitUntil(10000) { compose.waitForIdle(); test() } }

    fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    fun waitFor(text: String) = until { shows(text) }
    fun waitGone(text: String) = until { !shows(text) }
    fun waitForRoute(route: String) = until { nav.currentBackStackEntry?.destination?.route == route }

    /** The text field showing this placeholder (while empty) or this value. */
    fun field(text: String): SemanticsNodeInteraction = compose.onNode(hasSetTextAction() and hasText(text))

    fun click(text: String) = dumpOnFail {
        compose.onNode(hasText(text) and hasClickAction()).apply { runCatching { performScrollTo() } }.performClick()
    }

    fun clickIcon(description: String, i: Int = 0) = dumpOnFail {
        compose.onAllNodesWithContentDescription(description)[i].apply { runCatching { performScrollTo() } }.performClick()
    }

    /** The i-th button on screen (icon-only buttons have no text to find them by). */
    fun button(i: Int): SemanticsNodeInteraction =
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))[i]

    fun choose(label: String, option: String) = dumpOnFail {
        compose.onNode(hasText(label) and hasClickAction()).performClick()
        compose.onNode(hasText(option) and hasClickAction() and hasAnyAncestor(isPopup())).performScrollTo().performClick()
    }

    private fun views(v: View = compose.activity.window.decorView): Sequence<View> =
        sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /** Gives the HTML editor's content to the script the screen asked it to run, as TinyMCE would. */
    fun answerEditor(html: String) {
        val web = shadowOf(views().filterIsInstance<WebView>().single())
        until { web.lastEvaluatedJavascript == "tinymce.activeEditor.getContent();" }
        web.lastEvaluatedJavascriptCallback.onReceiveValue(Gson().toJson(html))
    }

    fun dumpOnFail(block: () -> Unit) = try { block() } catch (e: Throwable) {
        println("Route: " + nav.currentBackStackEntry?.destination?.route)
        println(compose.onAllNodes(isRoot()).printToString(maxDepth = 100))
        throw e
    }
}
