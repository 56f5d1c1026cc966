/*
 * Drives three shared Compose components in isolation under Robolectric: the labeled text field's
 * error line, the pagination bar's limits at either end, and the toast host's rendering and
 * dismissal. Each test sets its content once. It then changes snapshot state from the test body,
 * so each assertion after a change checks the recomposed tree, not a fresh layout. The pagination
 * bar and the toast host never change their own input. They only report a choice through a
 * callback, and the test applies the result itself as a caller would.
 */
package com.evrevik.portal.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedComponentsTest {
    @get:Rule
    val compose = createComposeRule()

    // The message shows under the field only while the field is in error, whichever name the
    // screen gives it.
    @Test
    fun textFieldShowsItsErrorOnlyWhileInError() {
        // Snapshot state read inside setContent. Assigning it below recomposes the first field in
        // place, so the same node is checked before and after the error message exists.
        var error by androidx.compose.runtime.mutableStateOf<String?>(null)
        compose.setContent {
            FloatingLabeledTextField(
                value = "",
                onValueChange = {},
                label = "Name",
                isError = error != null,
                errorMessage = error
            )
            // A field that is not in error but is given supportingText. The last assertion shows
            // that this text does not render, while errorMessage does render once the field is in
            // error.
            FloatingLabeledTextField(value = "x", onValueChange = {}, label = "Notes", supportingText = "Hidden")
        }
        compose.onNodeWithText("Name is required").assertDoesNotExist()
        error = "Name is required"
        compose.onNodeWithText("Name is required").assertExists()
        compose.onNodeWithText("Hidden").assertDoesNotExist()
    }

    @Test
    fun paginationBarStopsAtTheFirstAndLastPage() {
        // Records every page the bar asks for, in order.
        val chosen = mutableListOf<Int>()
        var page by androidx.compose.runtime.mutableIntStateOf(1)
        // The bar does not move itself: the test changes page by hand after a request, and the
        // callback only appends to chosen.
        compose.setContent { PaginationBar(page, 5) { chosen += it } }

        compose.onNodeWithText("First").assertIsNotEnabled()
        compose.onNodeWithText("Back").assertIsNotEnabled()
        // On page 1 of 5, First and Back are disabled and Last is enabled; clicking Last asks for
        // 5.
        compose.onNodeWithText("Last").assertIsEnabled().performClick()
        // Stands for the caller accepting that request. From page 5, Back asks for 4 and First
        // asks for 1, which gives the list 5, 4, 1.
        page = 5
        compose.onNodeWithText("Next").assertIsNotEnabled()
        compose.onNodeWithText("Last").assertIsNotEnabled()
        compose.onNodeWithText("Back").performClick()
        compose.onNodeWithText("First").performClick()
        assertEquals(listOf(5, 4, 1), chosen)
    }

    @Test
    fun toastHostShowsEachTypeAndReportsTheDismissedIndex() {
        val dismissed = mutableListOf<Int>()
        compose.setContent {
            ToastHost(
                toasts = listOf(
                    "Saved" to ToastType.Success,
                    "Failed" to ToastType.Error,
                    "Heads up" to ToastType.Info,
                    "Careful" to ToastType.Warning
                ),
                onDismiss = { dismissed += it }
            )
        }
        // Each toast shows its type's label as well as its message, so both strings are checked
        // for all four types.
        listOf("Success", "Saved", "Error", "Failed", "Info", "Heads up", "Warning", "Careful")
            .forEach { compose.onNodeWithText(it).assertExists() }
        // The third Close belongs to the Info toast. onDismiss receives its position, 2, not its
        // text.
        compose.onAllNodesWithContentDescription("Close")[2].performClick()
        assertEquals(listOf(2), dismissed)
    }

    // The caller removes a dismissed toast; the one that moves up into its place stays shown,
    // also where it has the same text.
    @Test
    fun aToastThatMovesUpAfterADismissStaysShown() {
        // Two entries equal in text and type, so after removeAt(0) the remaining one can't be told
        // apart from the removed one by content.
        val toasts = androidx.compose.runtime.mutableStateListOf("Saved" to ToastType.Success, "Saved" to ToastType.Success)
        compose.setContent { ToastHost(toasts = toasts, onDismiss = { toasts.removeAt(it) }) }
        compose.onAllNodesWithContentDescription("Close")[0].performClick()
        compose.waitForIdle()
        // The surviving toast must still be on screen after the list shrinks.
        compose.onNodeWithText("Saved").assertIsDisplayed()
    }
}
