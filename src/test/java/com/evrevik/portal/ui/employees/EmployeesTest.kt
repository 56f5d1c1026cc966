/*
 * Runs the employee routes end to end against the stub server under Robolectric. It covers
 * searching the list, the add form's validation and date picker, delete, moving an employee to the
 * clients, viewing and editing, the move dialog's typed names, and the attachments screen's
 * folders and file transfers. Each test signs in before hosting employeeRoutes with setRoutes.
 * Where a move leaves the section, a bare clients destination showing a marker text is added.
 * Results are checked both on screen and in the stub server's store. Helpers poll the semantics
 * tree for text, find a card's button by its position below the name, and answer file pickers
 * through the activity's Robolectric shadow.
 */
package com.evrevik.portal.ui.employees

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.composable
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.navigation.employeeRoutes
import com.evrevik.portal.stub.b
import com.evrevik.portal.stub.employees
import com.evrevik.portal.stub.s
import com.evrevik.portal.testing.StubServerRule
import com.evrevik.portal.testing.setRoutes
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class EmployeesTest {
    @get:Rule
    val stub = StubServerRule()

    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * True once any node carries the text. waitFor and waitGone poll it and fail after 5000 ms.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(5000) { shown(text) }
    private fun waitGone(text: String) = compose.waitUntil(5000) { !shown(text) }
    /**
     * Matches an editable node by any text it carries, its label or its current value. The edit
     * step uses this to find the city field by the value it already holds.
     */
    private fun field(text: String) = compose.onNode(hasSetTextAction() and hasText(text))
    /**
     * Limits the match to nodes inside a dialog, where a dialog button can share its text with a
     * screen button.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))
    /**
     * Reads straight from the stub server's store; the !! fails the test when the id is absent.
     */
    private fun person(id: String) = stub.server.store.people[id]!!

    // The list's first card scrolled to the top: its buttons are the first below the name.
    private fun firstCard(name: String, description: String) {
        // Scrolls so the item at index 1 of the scrollable list sits at the top, before bounds are
        // compared.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(1)
        val top = compose.onNodeWithText(name).fetchSemanticsNode().boundsInRoot.top
        val buttons = compose.onAllNodesWithContentDescription(description)
        // Takes the first button laid out below the name's top edge. For example, with the name at
        // y=100 and buttons at 40 and 180, it takes the one at 180. If none lies below,
        // indexOfFirst gives -1 and the lookup fails.
        buttons[buttons.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.top > top }].performClick()
    }

    // Answers the activity the screen started for a result (file pickers) with uri.
    private fun answer(uri: Uri) {
        // The shadow holds the intent the screen launched for a result. receiveResult hands
        // RESULT_OK with the uri back to that launch, so the screen reacts as it would to a
        // picker's answer.
        val shadow = shadowOf(compose.activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    // Search, add (a blank form is refused first), delete, move to the clients, view, edit.
    @Test
    fun employees() {
        // Signing in comes before setRoutes, so the list's first load already runs as the admin.
        stub.signInAsAdmin()
        val nav = compose.setRoutes(RouteBuilder.employees()) {
            employeeRoutes(it)
            // A bare clients destination, so the move can navigate somewhere the test can detect
            // by its text.
            composable(RouteBuilder.clients()) { Text("Clients list") }
        }
        // The store holds two employees at the start; the count text confirms the first load has
        // finished.
        waitFor("(2) Employees")
        field("Enter search term").performTextInput("dana")
        compose.onNodeWithText("Go").performClick()
        // Waiting for the non-matching employee to disappear shows that the search result has
        // replaced the list before the match is asserted.
        waitGone("Marco Reyes")
        compose.onNodeWithText("Dana Whitfield").assertExists()

        compose.onNodeWithText("New").performClick()
        // Submits the empty form first. Validation messages appear for the first name and the
        // birthdate, and nothing is added.
        compose.onNodeWithText("Add Employee").performScrollTo().performClick()
        waitFor("First name is required")
        compose.onNodeWithText("Birthdate is required").assertExists()
        field("First Name").performTextInput("Ada")
        field("Last Name").performTextInput("Lovelace")
        field("Email Address").performTextInput("ada@portal.test")
        field("Address 1").performTextInput("1 Main St")
        field("City").performTextInput("Austin")
        field("Zip Code").performTextInput("78701")
        // The pay rate field is found by the text it shows while empty.
        field("0.00").performTextInput("31.5")
        compose.onNodeWithText("State").performScrollTo().performClick()
        compose.onNodeWithText("Alabama").performClick()
        compose.onNodeWithText("N/A").performScrollTo().performClick()
        // Clicking N/A opens a platform DatePickerDialog, which is not a Compose node. waitForIdle
        // lets it appear before ShadowDialog fetches it. updateDate takes a zero-based month, so 4
        // is stored as month 05 in the birthdate.
        compose.waitForIdle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(1990, 4, 17) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        compose.onNodeWithText("Add Employee").performScrollTo().performClick()
        // The count rising to three while the route stays on the list shows that adding returns to
        // the list rather than opening the new record.
        waitFor("(3) Employees")
        assertEquals(RouteBuilder.employees(), nav.currentBackStackEntry?.destination?.route)
        val ada = stub.server.store.employees().single { it.s("lastName") == "Lovelace" }
        // The state picker stores the code AL for the name chosen, and the pay rate keeps the
        // typed text.
        assertEquals(listOf("1990-05-17", "AL", "31.5"), listOf(ada.s("birthdate"), ada.s("state"), ada.s("payRate")))

        firstCard("Ada Lovelace", "Delete")
        // The second Delete is the confirmation; the toast and the store's count then show that it
        // went through.
        compose.onNodeWithText("Delete").performClick()
        waitFor("Employee deleted.")
        assertEquals(2, stub.server.store.employees().size)

        waitFor("Marco Reyes")
        // The move dialog's prefilled names are left as they are; Yes sends the move and navigates
        // to the clients marker.
        firstCard("Marco Reyes", "Move")
        compose.onNodeWithText("Yes").performClick()
        waitFor("Clients list")
        // The record stays in the store with isEmployee false, so a move changes the flag instead
        // of removing the person.
        assertEquals(false, person("1002").b("isEmployee"))

        // The NavController has to be used on the UI thread; popping returns to the list, which
        // then loads again.
        compose.runOnUiThread { nav.popBackStack() }
        waitFor("Dana Whitfield")
        firstCard("Dana Whitfield", "View")
        waitFor("Account #: 1001")
        compose.onNodeWithText("Edit").performScrollTo().performClick()
        waitFor("Save Employee")
        field("Austin").performTextReplacement("Dallas")
        compose.onNodeWithText("Save Employee").performScrollTo().performClick()
        waitFor("Employee saved.")
        // Saving stays on the edit route and reports through a toast rather than going back.
        assertEquals(RouteBuilder.employeeEdit("{employeeID}"), nav.currentBackStackEntry?.destination?.route)
        assertEquals("Dallas", person("1001").s("city"))
    }

    // The moved record carries the names typed in the move dialog.
    @Test
    fun moveSendsTheTypedNames() {
        stub.signInAsAdmin()
        compose.setRoutes(RouteBuilder.employees()) {
            employeeRoutes(it)
            composable(RouteBuilder.clients()) { Text("Clients list") }
        }
        waitFor("Marco Reyes")
        firstCard("Marco Reyes", "Move")
        // The dialog's first-name field is found by its prefilled value and replaced; the stored
        // record must carry the replacement.
        inDialog("Marco").performTextReplacement("Marcus")
        compose.onNodeWithText("Yes").performClick()
        waitFor("Clients list")
        assertEquals("Marcus", person("1002").s("firstName"))
    }

    // Folders (a blank name is refused first) and files: upload, download, delete.
    @Test
    fun attachments() {
        stub.signInAsAdmin()
        // Starts straight on employee 1002's attachments, with no list route before it.
        compose.setRoutes(RouteBuilder.employeeAttachments("1002")) { employeeRoutes(it) }
        waitFor("(0) Attachments for Marco Reyes")
        compose.onNodeWithText("New Folder").performClick()
        // Create with an empty name is refused with a message, and no folder is made.
        compose.onNodeWithText("Create").performClick()
        waitFor("Folder name cannot be empty!")
        field("Folder name").performTextInput("Docs")
        compose.onNodeWithText("Create").performClick()
        waitFor("(1) Attachments for Marco Reyes")
        // Opening the new folder shows its own empty contents, because the header count follows
        // the current folder.
        compose.onNodeWithText("Docs").performScrollTo().performClick()
        waitFor("(0) Attachments for Marco Reyes")

        val source = Uri.parse("content://picker/report.txt")
        val bytes = "quarterly report".toByteArray()
        // Registers the bytes the content resolver returns for source, so the upload reads them
        // once the picker answers.
        shadowOf(compose.activity.contentResolver).registerInputStream(source, ByteArrayInputStream(bytes))
        compose.onNodeWithText("Upload File").performClick()
        compose.onNodeWithText("Select Files").performClick()
        answer(source)
        // The Upload button inside the dialog, not the screen's Upload File.
        inDialog("Upload").performClick()
        waitFor("(1) Attachments for Marco Reyes")
        val file = stub.server.store.attachments.all().single { it.s("kind") == "file" }
        // The file is stored under the folder that was open when it was uploaded.
        assertEquals("Docs", file.s("subdirectory"))

        val target = Uri.parse("content://picker/saved.txt")
        val saved = ByteArrayOutputStream()
        // Collects whatever the download writes once the save picker returns target.
        shadowOf(compose.activity.contentResolver).registerOutputStream(target, saved)
        compose.onNodeWithContentDescription("Actions").performScrollTo().performClick()
        compose.onNodeWithText("Download").performClick()
        answer(target)
        // Progress reaching 100% means the stream was fully written, so the saved bytes must equal
        // the uploaded ones.
        waitFor("Downloading: 100%")
        assertArrayEquals(bytes, saved.toByteArray())

        // Leaves the folder by clicking the entry for the root path.
        compose.onNodeWithText("\\1002").performClick()
        waitFor("Security: All")
        // The toasts shown so far lie over the buttons: closed as a user would.
        while (compose.onAllNodesWithContentDescription("Close").fetchSemanticsNodes().isNotEmpty())
            // Index 0 is taken again on each pass, because closing a toast removes its Close
            // button from the list.
            compose.onAllNodesWithContentDescription("Close")[0].performClick()
        // Select All, Delete and the dialog's confirmation leave the store with no attachments,
        // including the file that was under the folder.
        compose.onNodeWithText("Select All").performClick()
        compose.onNodeWithText("Delete").performClick()
        inDialog("Delete").performClick()
        waitFor("(0) Attachments for Marco Reyes")
        assertEquals(0, stub.server.store.attachments.all().size)
    }
}
