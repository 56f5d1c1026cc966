/*
 * Drives the money screens against the stub server: financial charts, expenses, expense
 * categories, payroll and the request log. Each test is signed in as the admin before it starts
 * unless it switches user itself. The waits call waitForIdle inside each poll, so results handed
 * back by network calls can run on the main thread. System date pickers and document pickers are
 * answered through Robolectric shadows. Assertions check both what the screen shows and the
 * records in the stub store.
 */
package com.evrevik.portal.ui.money

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.navigation.expenseCategoryRoutes
import com.evrevik.portal.navigation.expenseRoutes
import com.evrevik.portal.navigation.financialRoutes
import com.evrevik.portal.navigation.logRoutes
import com.evrevik.portal.navigation.payrollRoutes
import com.evrevik.portal.stub.b
import com.evrevik.portal.stub.d
import com.evrevik.portal.stub.i
import com.evrevik.portal.stub.obj
import com.evrevik.portal.stub.s
import com.evrevik.portal.testing.StubServerRule
import com.evrevik.portal.testing.setRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class MoneyTest {
    @get:Rule val stub = StubServerRule()
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    private val store get() = stub.server.store
    /**
     * Read from the real clock, so the period and calendar checks follow the day the tests run.
     */
    private val today = LocalDate.now()

    @Before fun start() {
        stub.signInAsAdmin()
    }

    /** Waits for [test], letting the main thread run what the network handed it meanwhile. */
    private fun waitUntil(test: () -> Boolean) = compose.waitUntil(5000) { compose.waitForIdle(); test() }

    /**
     * Both waits match substrings, so a fragment such as a first name is enough.
     */
    private fun waitFor(text: String) =
        waitUntil { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun waitGone(text: String) =
        waitUntil { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }

    /**
     * Text fields by their on-screen order. On the expense form, index 0 is the name and 2 the
     * amount; on the lists, 0 is the search box.
     */
    private fun field(i: Int) = compose.onAllNodes(hasSetTextAction())[i]

    /**
     * Scrolling fails for a node outside any scrollable container; runCatching ignores that and
     * the click still happens.
     */
    private fun click(text: String) = compose.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()

    private fun clickIcon(description: String, i: Int = 0) =
        compose.onAllNodesWithContentDescription(description)[i].apply { runCatching { performScrollTo() } }.performClick()

    /** Picks [date] in the system date picker that a tap on the field showing [shown] opens. */
    private fun pickDate(shown: String, date: LocalDate, i: Int = 0) {
        compose.onAllNodesWithText(shown)[i].performClick()
        compose.waitForIdle()
        // The tap opens a platform DatePickerDialog, whose months count from zero, hence
        // monthValue - 1.
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        compose.waitForIdle()
    }

    /** Answers the activity the screen started (a picker) with [uri]. */
    private fun answerPicker(uri: Uri) {
        // Idling first lets the screen launch its picker before the result is delivered to it.
        compose.waitForIdle()
        val shadow = shadowOf(compose.activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForIdle()
    }

    @Test
    fun financialChartsAskForTheChosenPeriod() {
        // The month six months back, shaped like the menu's entries: MARCH becomes March.
        val other = today.minusMonths(6).month.name.lowercase().replaceFirstChar { it.uppercase() }
        compose.setRoutes(RouteBuilder.financial()) { financialRoutes(it) }
        waitFor("Income, Expenses & Payroll Comparison")
        // The trailing space in the pattern ends the month value, so month=1 cannot match a
        // request for month=12.
        assertTrue(store.log.any { "GetFinancial?year=${today.year}&month=${today.monthValue} " in it })

        // Each click on the shown value opens its menu, and the next click picks the other entry.
        click(today.month.name.lowercase().replaceFirstChar { it.uppercase() })
        click(other)
        click(today.year.toString())
        click((today.year - 1).toString())
        click("Go")
        // Go requests last year together with the month six back, exactly the pair picked above.
        waitUntil { store.log.any { "GetFinancial?year=${today.year - 1}&month=${today.minusMonths(6).monthValue} " in it } }
        waitFor("$other of ${today.year - 1}")
    }

    @Test
    fun expenseIsAddedWithACategoryWorkOrderAndReceiptThenFoundBySearch() {
        store.workOrders.insert(obj("parentID" to "1003", "type" to "Repair", "status" to "Open"))
        store.expenses.insert(obj("name" to "Lunch", "category" to "Meals", "amount" to 18.0, "expenseDate" to "2026-01-05"))
        val nav = compose.setRoutes(RouteBuilder.expenses()) { expenseRoutes(it) }
        waitFor("Lunch")
        click("New")
        waitFor("Add Expense")
        field(2).performTextReplacement("12")
        // The amount is typed and then cleared, so it is empty like the name and category when Add
        // Expense is first pressed.
        field(2).performTextReplacement("")
        click("Add Expense")
        waitFor("Name is required")
        waitFor("Category is required")
        // All three checks show at once, and nothing is sent.
        waitFor("Enter a valid amount")

        field(0).performTextReplacement("Drill bits")
        click("Choose...")
        click("Tools")
        field(2).performTextReplacement("42.5")
        // The date field shows N/A until a date is picked.
        pickDate("N/A", LocalDate.of(2026, 2, 3))
        click("Select a Work Order")
        // The work order inserted above has id 1.
        click("1")
        click("Browse")
        // A three-byte temp file serves as the receipt; its size is checked again after the
        // upload.
        val receipt = File.createTempFile("receipt", ".png").apply { writeBytes(byteArrayOf(7, 8, 9)) }
        answerPicker(Uri.fromFile(receipt))
        waitFor("Selected: ${receipt.name}")
        click("Add Expense")
        waitFor("Category: Tools")
        assertEquals(RouteBuilder.expenses(), nav.currentBackStackEntry?.destination?.route)

        val added = store.expenses.all().single { it.s("name") == "Drill bits" }
        assertEquals(listOf("Tools", "2026-02-03", "1"), listOf(added.s("category"), added.s("expenseDate"), added.s("woRefID")))
        assertEquals(42.5, added.d("amount")!!, 0.0)
        // fileOf looks up the uploaded file from the stored fileUrl; its three bytes match the
        // receipt.
        assertEquals(3, store.fileOf(added.s("fileUrl"))!!.bytes.size)

        field(0).performTextReplacement("drill")
        click("Go")
        waitGone("Lunch")
        waitFor("Drill bits")
    }

    // A new search starts at page 1 whatever page the full list was on.
    @Test
    fun anExpenseSearchFromALaterPageStartsAtPageOne() {
        // Thirteen rows, Fuel 0 to Fuel 12, all with the same date.
        repeat(13) { store.expenses.insert(obj("name" to "Fuel $it", "category" to "Travel", "amount" to 9.0, "expenseDate" to "2026-01-05")) }
        compose.setRoutes(RouteBuilder.expenses()) { expenseRoutes(it) }
        waitFor("Fuel 12")
        // Next sits at the end of the lazy list, so the list is scrolled to it first.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Next"))
        click("Next")
        waitFor("Fuel 0")
        // The search matches Fuel 1 and Fuel 10 to 12 by substring; Fuel 10 showing means the
        // results loaded from page 1.
        field(0).performTextReplacement("Fuel 1")
        click("Go")
        waitFor("Fuel 10")
    }

    @Test
    fun expenseIsEditedItsReceiptDownloadedAndDeleted() {
        // putFile stores the bytes under a key, and the record links them through fileUrl.
        val key = store.putFile("r1.png", "image/png", byteArrayOf(4, 5, 6))
        val e = store.expenses.insert(obj("name" to "Hotel", "category" to "Meals", "amount" to 99.0,
            "expenseDate" to "2026-03-04", "_fileKey" to key.key, "fileUrl" to store.fileUrl(key)))
        compose.setRoutes(RouteBuilder.expenses()) { expenseRoutes(it) }
        waitFor("Hotel")

        // The Attachment icon launches a document picker. Its answer is the registered uri, whose
        // stream then receives the receipt's three stored bytes.
        clickIcon("Attachment")
        val saved = ByteArrayOutputStream()
        val uri = Uri.parse("content://documents/r1.png")
        shadowOf(compose.activity.contentResolver).registerOutputStream(uri, saved)
        answerPicker(uri)
        waitUntil { saved.size() == 3 }

        clickIcon("Edit expense")
        waitFor("Save Expense")
        compose.onNodeWithText("Hotel").performTextReplacement("")
        // Both fields are found by the value they show, then cleared to trigger the checks.
        compose.onNodeWithText("99").performTextReplacement("")
        click("Save Expense")
        waitFor("Name is required")
        waitFor("Enter a valid amount")
        field(0).performTextReplacement("Hotel stay")
        field(2).performTextReplacement("120")
        click("Save Expense")
        waitFor("Expense saved.")
        // The untouched category keeps its value.
        assertEquals(listOf("Hotel stay", "Meals"), listOf(e.s("name"), e.s("category")))
        assertEquals(120.0, e.d("amount")!!, 0.0)

        // Back returns from the edit form to the list.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("Hotel stay")
        clickIcon("Delete expense")
        click("Delete")
        waitFor("No results found.")
        assertEquals(0, store.expenses.size)
    }

    @Test
    fun expenseCategoriesAreSearchedAddedRenamedAndDeleted() {
        val nav = compose.setRoutes(RouteBuilder.expenseCategories()) { expenseCategoryRoutes(it) }
        waitFor("Tools")
        // The search narrows the list to Tools, hiding Fuel; Clear brings every category back.
        field(0).performTextReplacement("too")
        click("Go")
        waitGone("Fuel")
        click("Clear")
        waitFor("Fuel")

        click("New")
        click("Add Category")
        waitFor("Name is required")
        field(0).performTextReplacement("Parking")
        click("Add Category")
        waitFor("Parking")
        assertEquals(RouteBuilder.expenseCategories(), nav.currentBackStackEntry?.destination?.route)

        // Parking is the third row, hence the icons at index 2.
        clickIcon("Edit", 2)
        waitFor("Save Category")
        compose.onNodeWithText("Parking").performTextReplacement("Parking fees")
        click("Save Category")
        waitFor("Category saved.")
        assertTrue(store.expenseCategories.all().any { it.s("name") == "Parking fees" })

        nav.popBackStack()
        waitFor("Parking fees")
        clickIcon("Delete", 2)
        click("Delete")
        waitGone("Parking fees")
        // One category was added and one removed, so the count is back to the seeded four.
        assertEquals(4, store.expenseCategories.size)
    }

    @Test
    fun payrollEventsAreAddedShownOnTheCalendarMarkedPaidEditedAndDeleted() {
        // A paid event for user 1 on today's pay date keeps that user on the calendar next to the
        // new one.
        store.payroll.insert(obj("parentID" to 1, "amount" to 500.0, "payDate" to today.toString(),
            "startDate" to today.minusDays(6).toString(), "paid" to true))
        val nav = compose.setRoutes(RouteBuilder.payroll()) { payrollRoutes(it) }
        waitFor(today.format(java.time.format.DateTimeFormatter.ofPattern("MMMM yyyy")))
        clickIcon("New")
        waitFor("Add Payment")
        click("Add Payment")
        waitFor("Select an employee")
        // Both the employee and the hours checks show before anything is sent.
        waitFor("Enter hours or OT hours")

        click("Select a employee")
        click("Marco Reyes")
        field(0).performTextReplacement("8")
        field(1).performTextReplacement("2")
        // Both date fields show N/A at first. Once the first is picked, the one left is again the
        // first N/A, so both picks use index 0.
        pickDate("N/A", today, 0)
        pickDate("N/A", today.minusDays(6), 0)
        click("Add Payment")
        waitFor("Marco")
        waitFor("Dana")
        assertEquals(RouteBuilder.payroll(), nav.currentBackStackEntry?.destination?.route)
        val p = store.payroll.all().single { it.i("parentID") == 2 }
        // The new event is user 2's. Its amount is 28.5 × (8 + 1.5 × 2) = 28.5 × 11 = 313.5.
        assertEquals(28.5 * (8 + 1.5 * 2), p.d("amount")!!, 0.001)

        click("Marco")
        waitFor("Marco Reyes")
        // The event's Unpaid label opens a menu offering Mark Paid.
        click("Unpaid")
        click("Mark Paid")
        waitUntil { p.b("paid") == true }

        // The second Edit icon belongs to the new event.
        clickIcon("Edit", 1)
        waitFor("Save Payment")
        compose.onNodeWithText("8").performTextReplacement("10")
        click("Save Payment")
        waitFor("Pay event saved.")
        // With 10 hours the amount becomes 28.5 × (10 + 3) = 370.5.
        assertEquals(28.5 * (10 + 1.5 * 2), p.d("amount")!!, 0.001)

        nav.popBackStack()
        waitFor("Marco")
        click("Marco")
        clickIcon("Delete", 1)
        click("Delete")
        // Only user 1's seeded event is left.
        waitUntil { store.payroll.all().map { it.i("parentID") } == listOf(1) }
    }

    @Test
    fun aPayEventMarkedPaidCanAtOnceBeMarkedUnpaidAgain() {
        val p = store.payroll.insert(obj("parentID" to 2, "amount" to 100.0, "payDate" to today.toString(),
            "startDate" to today.toString(), "paid" to false))
        compose.setRoutes(RouteBuilder.payroll()) { payrollRoutes(it) }
        waitFor("Marco")
        click("Marco")
        click("Unpaid")
        click("Mark Paid")
        // The wait also covers the Paid label, which the next click needs.
        waitUntil { p.b("paid") == true && compose.onAllNodesWithText("Paid").fetchSemanticsNodes().isNotEmpty() }
        click("Paid")
        click("Mark Unpaid")
        waitUntil { p.b("paid") == false }
    }

    @Test
    fun aTechSeesOnlyTheirOwnPayrollAndCannotChangeIt() {
        // Users 1 and 2 get events of 100 and 200.
        for (user in 1..2) store.payroll.insert(obj("parentID" to user, "amount" to 100.0 * user,
            "payDate" to today.toString(), "startDate" to today.toString(), "paid" to false))
        stub.signInAsTech()
        compose.setRoutes(RouteBuilder.payroll()) { payrollRoutes(it) }
        waitFor("Marco")
        assertTrue(compose.onAllNodesWithText("Dana", substring = true).fetchSemanticsNodes().isEmpty())
        click("Marco")
        // The tech sees their own event with its amount of 200.
        waitFor("Amount: $200")
        click("Unpaid")
        // Neither Mark Paid nor an Edit icon is offered to the tech.
        assertTrue(compose.onAllNodesWithText("Mark Paid").fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onAllNodesWithContentDescription("Edit").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun logShowsTheRequestsServedUntilDeleted() {
        compose.setRoutes(RouteBuilder.viewLog()) { logRoutes(it) }
        // The log already holds the sign-in request made before the test.
        waitFor("POST /account/Login 200")
        click("Delete Log")
        click("Delete")
        waitFor("No log file found.")
        // Deleting empties the stored log, the sign-in entry included.
        assertTrue(store.log.none { "Login" in it })
    }
}
