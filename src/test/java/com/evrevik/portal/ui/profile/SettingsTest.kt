package com.evrevik.portal.ui.profile

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.navigation.settingsRoutes
import com.evrevik.portal.stub.d
import com.evrevik.portal.stub.s
import com.evrevik.portal.testing.StubServerRule
import com.evrevik.portal.testing.setRoutes
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val stub = StubServerRule()
    @get:Rule val compose = createComposeRule()

    private fun waitFor(text: String) =
        compose.waitUntil(5000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun field(i: Int) = compose.onAllNodes(hasSetTextAction())[i]

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    // A message still shown from the last save would pass for this one: it goes first.
    private fun save(saved: String) {
        compose.waitUntil(6000) { shown(saved) == 0 }
        compose.onNodeWithText("Save").performScrollTo().performClick()
        waitFor(saved)
    }

    // The screen's stored values arrive after its Save button: typing before would be overwritten.
    private fun go(screen: String, loaded: Int = 0) {
        compose.onNodeWithContentDescription("Choose a view").performClick()
        compose.onNodeWithText(screen).performClick()
        waitFor("Save")
        compose.waitUntil(5000) { field(loaded).fetchSemanticsNode().config.getOrNull(SemanticsProperties.EditableText)?.text?.isNotEmpty() == true }
    }

    @Test
    fun eachSettingIsSavedAndShownAgainOnReturn() {
        stub.signInAsAdmin()
        compose.setRoutes(RouteBuilder.settingsEmail()) { settingsRoutes(it) }
        waitFor("Save")
        save("Password is required")
        field(2).performTextReplacement("mail.portal.test")
        field(4).performTextReplacement("s3cret")
        save("Email settings saved.")

        val edits = listOf(
            Triple("Filter Settings", 0, "2022"),
            Triple("Address Settings", 2, "Houston"),
            Triple("Tax Settings", 0, "7.5"),
            Triple("Merchant Settings", 0, "2.75"),
            Triple("Version Settings", 0, "1.1.0")
        )
        for ((screen, i, value) in edits) {
            go(screen, i)
            field(i).performTextReplacement(value)
            save("Settings saved.")
        }
        for ((screen, _, value) in edits.drop(1) + Triple("Email Settings", 2, "mail.portal.test") + edits[0]) {
            go(screen)
            waitFor(value)
        }
        with(stub.server.store) {
            assertEquals(listOf("mail.portal.test", "s3cret"), listOf(emailSettings.s("emailHost"), emailSettings.s("emailPassword")))
            assertEquals(listOf("2022", "Houston", "1.1.0"), listOf(settings.s("startYear"), settings.s("city"), settings.s("siteVersion")))
            assertEquals(listOf(7.5, 2.75), listOf(settings.d("taxPercentage"), settings.d("merchantPercentage")))
        }
    }

    @Test
    fun yearsAndTaxAreCheckedBeforeSaving() {
        stub.signInAsAdmin()
        compose.setRoutes(RouteBuilder.settingsFilter()) { settingsRoutes(it) }
        waitFor("Save")
        field(0).performTextReplacement("20x1")
        field(1).performTextReplacement("2014")
        save("Enter a valid start year")
        waitFor("End year must be between 2015 and ${Calendar.getInstance().get(Calendar.YEAR)}")

        go("Tax Settings")
        field(0).performTextReplacement("-1")
        save("Tax percentage cannot be negative")
        assertEquals(listOf("2021", "8.25"), listOf(stub.server.store.settings.s("startYear"), stub.server.store.settings.s("taxPercentage")))
    }
}
