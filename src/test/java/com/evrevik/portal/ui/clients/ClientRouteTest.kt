package com.evrevik.portal.ui.clients

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.printToString
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import com.evrevik.portal.navigation.clientRoutes
import com.evrevik.portal.testing.StubServerRule
import com.evrevik.portal.testing.setRoutes
import org.junit.Rule

/**
 * The clients route group in a NavHost against the stub server, with the steps the tests take on
 * its screens. The screen is narrow (dialogs in a wider one never settle under Robolectric) and
 * tall, so a list shows all its cards.
 */
abstract class ClientRouteTest {
    @get:Rule val stub = StubServerRule()
    @get:Rule val compose = createComposeRule()

    private var nav: NavHostController? = null

    /** Signs in as the admin (unless signedIn says otherwise) and opens route; more routes may be added. */
    protected fun open(
        route: String,
        signIn: () -> Unit = { stub.signInAsAdmin() },
        more: NavGraphBuilder.() -> Unit = {}
    ): NavHostController {
        signIn()
        return compose.setRoutes(route) { clientRoutes(it); more() }.also { nav = it }
    }

    protected fun waitFor(text: String) = dumpOnFail {
        compose.waitUntil(timeoutMillis = 10000) {
            compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** Waits for count nodes described so (icons shown once the access level is in, say). */
    protected fun waitForIcons(description: String, count: Int) = dumpOnFail {
        compose.waitUntil(timeoutMillis = 10000) {
            compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().size == count
        }
    }

    protected fun waitForRoute(route: String) = dumpOnFail {
        compose.waitUntil(timeoutMillis = 10000) {
            compose.waitForIdle()
            nav?.currentBackStackEntry?.destination?.route == route
        }
    }

    protected fun waitForStore(test: () -> Boolean) = compose.waitUntil(timeoutMillis = 10000) {
        compose.waitForIdle()
        test()
    }

    protected fun dumpOnFail(block: () -> Unit) = try { block() } catch (e: Throwable) {
        println("Route: " + nav?.currentBackStackEntry?.destination?.route)
        println(compose.onAllNodes(isRoot()).printToString(maxDepth = 100))
        throw e
    }

    /** The text field showing this placeholder (while empty) or this value. */
    protected fun field(text: String): SemanticsNodeInteraction = compose.onNode(hasSetTextAction() and hasText(text))

    protected fun choose(label: String, option: String) {
        compose.onNode(hasText(label) and hasClickAction()).performClick()
        compose.onNode(hasText(option) and hasClickAction() and hasAnyAncestor(isPopup())).performScrollTo().performClick()
    }

    protected fun click(text: String) = dumpOnFail { compose.onNode(hasText(text) and hasClickAction()).performClick() }
}
