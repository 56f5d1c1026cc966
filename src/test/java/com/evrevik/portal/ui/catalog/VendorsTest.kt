/*
 * Exercises the vendor list screen end to end: search, add with a picked photo, edit with zip
 * validation, replace and remove the photo, and delete. It checks both the screen and the stub
 * server's vendor table. It uses an Android compose rule so the test can reach the activity. That
 * gives it the shadow application for permissions, the cache directory for photo files, and the
 * shadow activity for faking the picker's result. Most taps go through the click semantics action,
 * so an overlapping toast cannot swallow them.
 */
package com.evrevik.portal.ui.catalog

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.navigation.vendorRoutes
import com.evrevik.portal.testing.StubServerRule
import com.evrevik.portal.testing.setRoutes
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VendorsTest {
    @get:Rule
    val stub = StubServerRule()

    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Runs before each test, granting both permissions on the shadow application so the screen's
     * permission checks pass.
     */
    @Before
    fun grantPhotos() {
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(5000) { shown(text) }
    private fun field(text: String) = compose.onNode(hasSetTextAction() and hasText(text))
    private fun button(text: String) = compose.onNode(hasText(text) and hasClickAction())
    // Through the button's click action: a toast may lie over it.
    private fun tap(text: String) = button(text).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
    private fun search(text: String, hides: String, shows: String) {
        field("Enter search term").performTextInput(text)
        tap("Go")
        compose.waitUntil(5000) { shown(shows) && !shown(hides) }
    }

    /** Picks an image holding bytes, as the system picker would hand it back. */
    private fun pickPhoto(bytes: String) {
        // Waiting for idle lets the tap start its activity for result before the shadow is asked
        // for it.
        tap("Select Photo")
        compose.waitForIdle()
        // Writes the given text as the file body; for example photo-1 gives cacheDir/photo-1.png
        // holding the text photo-1.
        val file = File(compose.activity.cacheDir, "$bytes.png").apply { writeText(bytes) }
        val shadow = shadowOf(compose.activity)
        // Reading nextStartedActivityForResult takes the pending launch. Returning RESULT_OK with
        // the file's Uri to that intent stands in for a user's choice.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Finds the first vendor with this exact name and throws if there is none. It gives null when
     * photoUrl is missing or JSON null.
     */
    private fun photoOf(name: String) = stub.server.store.vendors.all().first { it["name"].asString == name }
        .get("photoUrl")?.takeUnless { it.isJsonNull }?.asString

    // List, search, add with a photo (a blank name is refused first), replace and remove the
    // photo, delete. The stub serves each photo at the URL it gives.
    @Test
    fun vendors() {
        stub.signInAsAdmin()
        val nav = compose.setRoutes(RouteBuilder.vendors()) { vendorRoutes(it) }
        waitFor("Capitol Electric Supply")
        search("hill", "Capitol Electric Supply", "Hill Country Plumbing Wholesale")

        tap("New")
        tap("Add Vendor")
        waitFor("Name is required")
        field("Name").performTextInput("Zeta Supply")
        pickPhoto("photo-1")
        // Change Photo appearing shows the form took the picked image.
        waitFor("Change Photo")
        tap("Add Vendor")
        waitFor("Capitol Electric Supply")
        // Fetching the stored URL must return the same text written to the file, so the upload
        // reached the server intact.
        assertEquals("photo-1", URL(photoOf("Zeta Supply")).readText())

        search("zeta", "Capitol Electric Supply", "Zeta Supply")
        compose.onAllNodesWithContentDescription("Edit")[0].performScrollTo().performClick()
        waitFor("Save Vendor")
        // Typing only 12 triggers the zip error. The field is then found by that value and
        // replaced with a full zip.
        field("Zip").performTextInput("12")
        tap("Save Vendor")
        waitFor("Enter a valid zip code")
        field("12").performTextReplacement("78701")
        pickPhoto("photo-2")
        tap("Save Vendor")
        waitFor("Photo saved.")
        // The replacement photo is served in place of the first.
        assertEquals("photo-2", URL(photoOf("Zeta Supply")).readText())

        waitFor("Remove Photo")
        tap("Remove Photo")
        // While the picked photo is still on the form, the first tap only drops it from the form.
        if (!shown("Are you sure you want to remove the vendor photo?")) tap("Remove Photo")
        // Confirms in the dialog, through its Remove button.
        button("Remove").performClick()
        waitFor("Photo deleted.")
        assertNull(photoOf("Zeta Supply"))

        compose.runOnUiThread { nav.popBackStack() }
        waitFor("Capitol Electric Supply")
        search("zeta", "Capitol Electric Supply", "Zeta Supply")
        compose.onAllNodesWithContentDescription("Delete")[0].performScrollTo().performClick()
        button("Delete").performClick()
        // Waits until the store is back to two vendors, the count the test expects once the added
        // one is deleted.
        compose.waitUntil(5000) { stub.server.store.vendors.all().size == 2 }
    }
}
