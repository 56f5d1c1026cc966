package com.evrevik.portal.ui.workorders

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTextInput
import com.evrevik.portal.models.SowModel
import com.evrevik.portal.models.request.AssignTechRequest
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.WorkOrderTechListService
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithContentDescription
import com.evrevik.portal.models.WorkOrderStatusModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The list, a work order's view and PDF, its edit, scope of work and techs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp") // tall, so lists show every row; a set width makes dialogs with text fields never settle
class WorkOrdersTest : WorkOrderScreens() {

    // The list of the user's view, searched by WO #, and a work order deleted from it.
    @Test
    fun listSearchesAndDeletes() {
        val a = addWorkOrder("Acme HQ")
        val b = addWorkOrder("Acme Warehouse")
        open("workOrders")
        waitForText("WO# $a")
        compose.onNodeWithText("Open Work Orders (2)").assertExists()
        compose.onNodeWithText("Enter search term").performTextInput("$b")
        compose.onNodeWithText("Go").performClick()
        until { !shows("WO# $a") && shows("WO# $b") }
        compose.onNodeWithContentDescription("Delete").performClick()
        compose.onNodeWithText("Yes").performClick()
        until { store.workOrders[b] == null }
    }

    // A completed work order in the Completed view is marked paid with a payment, then
    // unpaid with its payments deleted.
    @Test
    fun completedWorkOrderIsMarkedPaidThenUnpaid() {
        val a = addWorkOrder("Acme HQ")
        runBlocking { woService.saveStatus(WorkOrderStatusModel(a, "1003", "Completed", "2024-05-01", 150.0)) }
        open("workOrders")
        waitForText("Open Work Orders (0)")
        compose.onNodeWithText("Open Work Orders (0)").performClick()
        compose.onNodeWithText("Completed Work Orders (1)").performClick()
        settled()
        compose.onNodeWithText("No").performClick()
        compose.onNodeWithText("Enter description").performTextInput("Check 1001")
        compose.onNodeWithText("N/A").performClick()
        compose.waitForIdle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        compose.onNodeWithText("Add").performClick()
        until { store.workOrders[a]?.get("paid")?.asBoolean == true }
        settled()
        assertEquals(150.0, store.payments.all().single { it.get("woRefID").asString == "$a" }.get("amount").asDouble, 0.0)

        waitForText("Yes")
        compose.onNodeWithText("Yes").performClick()
        compose.onNode(isToggleable()).performClick() // Delete its payments
        compose.onNodeWithText("Mark Unpaid").performClick()
        until { store.workOrders[a]?.get("paid")?.asBoolean == false }
        assertTrue(store.payments.all().isEmpty())
    }

    // The view shows the work order's lines, and Download saves its PDF where the user picks.
    @Test
    fun viewShowsLinesAndDownloadsThePdf() {
        val a = addWorkOrder("Acme HQ")
        addLabor(a, "Replace breaker", 85.0)
        open("workOrderView/$a")
        waitForText("Replace breaker")
        compose.onNodeWithText("Download").performClick()
        val pdf = file("order.pdf")
        answerPicker(pdf)
        until { pdf.length() > 0 }
        val text = pdf.readText(Charsets.ISO_8859_1)
        assertTrue(text.startsWith("%PDF") && "Work Order #$a" in text && "Replace breaker" in text)
    }

    // A malformed zip and a person's missing names are refused with the validator's
    // messages; once given, the edit is saved, the company name dropped for a person.
    @Test
    fun editChecksTheFieldsAndSaves() {
        val a = addWorkOrder("Acme HQ")
        open("workOrderEdit/$a")
        waitForText("Edit Work Order #$a")
        compose.onNodeWithText("Austin").performTextReplacement("Round Rock")
        compose.onNodeWithText("78702").performTextReplacement("7866")
        compose.onNodeWithText("Business").performClick()
        compose.onNodeWithText("Individual").performClick()
        compose.onNodeWithText("Save Work Order").performClick()
        waitForText("Enter a valid zip code.")
        compose.onNodeWithText("Enter a first name.").assertExists()
        assertEquals("Austin", store.workOrders[a]!!.get("city").asString)
        compose.onNodeWithText("7866").performTextReplacement("78664")
        compose.onNodeWithText("Enter first name").performTextInput("Dana")
        compose.onNodeWithText("Enter last name").performTextInput("Lee")
        compose.onNodeWithText("Save Work Order").performClick()
        until { store.workOrders[a]!!.get("city").asString == "Round Rock" }
        val wo = store.workOrders[a]!!
        assertEquals(listOf("78664", "Individual", "Dana", ""), listOf("zip", "type", "firstName", "companyName").map { wo.get(it).asString })
    }

    // The scope of work is shown as formatted text, and the editor's HTML is saved.
    @Test
    fun scopeOfWorkIsShownAndEdited() {
        val a = addWorkOrder("Acme HQ")
        runBlocking { woService.saveSow(SowModel(a, "<p>Replace the <b>breaker</b></p>")) }
        open("workOrderSow/$a")
        assertTrue("Replace the breaker" in viewTexts())
        compose.onNodeWithContentDescription("Edit SOW").performClick()
        settled()
        compose.onNodeWithText("Save").performClick()
        answerEditor("<p>Test the <i>outlets</i></p>")
        until { store.workOrders[a]!!.get("sow").asString == "<p>Test the <i>outlets</i></p>" }
    }

    // A tech is assigned to the work order and unassigned again.
    @Test
    fun techIsAssignedAndUnassigned() {
        val a = addWorkOrder("Acme HQ")
        open("workOrderTechList/$a")
        waitForText("Marco Reyes")
        compose.onNodeWithText("Marco Reyes").performClick()
        compose.onNodeWithText("Assign").performClick()
        until { store.techs.where { it.get("parentID").asInt == a }.size == 1 }
        settled()
        compose.onNodeWithText("Marco Reyes").performClick()
        compose.onNodeWithText("Unassign").performClick()
        until { store.techs.where { it.get("parentID").asInt == a }.isEmpty() }
    }
    // The card's icons lead to the work-order routes the group registers, for that work order.
    @Test
    fun cardIconsOpenTheWorkOrderRoutes() {
        val a = addWorkOrder("Acme HQ")
        val nav = open("workOrders")
        listOf("View" to "workOrderView", "Attachments" to "workOrderAttachments", "Photos" to "workOrderPhotos",
            "SOW" to "workOrderSow", "Notes" to "workOrderNotes", "Details" to "workOrderDetails",
            "Team" to "workOrderTechList", "Edit" to "workOrderEdit").forEach { (icon, route) ->
            settled()
            compose.onNodeWithContentDescription(icon).performClick()
            compose.waitForIdle()
            assertEquals("$route/{woID}", nav.currentBackStackEntry?.destination?.route)
            assertEquals("$a", nav.currentBackStackEntry?.arguments?.getString("woID"))
            compose.runOnUiThread { nav.popBackStack() }
        }
    }

    // A tech lists only the work orders they are assigned to, with no On Hold view, no Delete and
    // no Team.
    @Test
    fun techSeesOnlyTheirWorkOrdersWithoutHoldDeleteOrTeam() {
        val a = addWorkOrder("Acme HQ")
        addWorkOrder("Acme Warehouse")
        runBlocking { RetrofitClient.createService(WorkOrderTechListService::class.java).assignTech(AssignTechRequest(listOf(2), a)) }
        stub.signInAsTech()
        open("workOrders")
        waitForText("WO# $a")
        compose.onNodeWithText("Open Work Orders (1)").performClick()
        compose.onNodeWithText("Completed Work Orders (0)").assertExists()
        compose.onAllNodesWithText("On Hold Work Orders (0)").assertCountEquals(0)
        listOf("Delete", "Team").forEach { compose.onAllNodesWithContentDescription(it).assertCountEquals(0) }
        compose.onNodeWithContentDescription("Details").assertExists()
    }

    // A work order the server doesn't have is reported as not found.
    @Test
    fun missingWorkOrderIsReported() {
        open("workOrderView/99")
        waitForText("Error: Work order not found.")
    }
}
