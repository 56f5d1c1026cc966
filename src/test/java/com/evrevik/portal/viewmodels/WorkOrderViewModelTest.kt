/*
 * Checks WorkOrderViewModel against a faked WorkOrderService: how a view change and paging drive
 * getWorkOrders, which filters the search and per-client calls send, and how a failed HTTP call
 * and a success-false answer reach the error callback and errorMessage.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.WorkOrderResponse
import com.evrevik.portal.network.WorkOrderService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkOrderViewModelTest {
    /**
     * One page response for the tests: 45 work orders in all, and its last four counts are read
     * back as the open, completed, on-hold and canceled totals.
     */
    private val page = WorkOrderResponse(emptyList(), 45, 50, 10, 20, 5, 15)

    @Test
    fun pagesFollowTheTotalAndPagesOutOfRangeAreIgnored() {
        // changeView is answered true, and every list call gets the page above.
        val fake = fake<WorkOrderService> { name, _ -> if (name == "changeView") ok(true) else ok(page) }
        val vm = WorkOrderViewModel(fake.service, prefs())

        vm.changeView("OpenWO"); idle()
        assertEquals("OpenWO", vm.currentWoView.value)
        assertEquals(4, vm.totalPages.value) // 45 at 12 a page
        assertEquals(listOf(10, 20, 5, 15), listOf(vm.openWoCount.value, vm.completedWoCount.value, vm.holdWoCount.value, vm.canceledWoCount.value))

        // With 4 pages, 5 and 0 are out of range and start no load, so only page 3 is fetched,
        // after a single idle.
        vm.setPage(5); vm.setPage(0); vm.setPage(3); idle()
        // The getWorkOrders[1, 12] right after changeView shows that a view change reloads from
        // page 1.
        assertEquals(listOf("changeView[OpenWO]", "getWorkOrders[1, 12]", "getWorkOrders[3, 12]"), fake.calls)
        assertEquals(3, vm.currentPage.value)
    }

    @Test
    fun searchAndClientListsSendTheirFilters() {
        val fake = fake<WorkOrderService> { _, _ -> ok(page.copy(workOrders = emptyList())) }
        val vm = WorkOrderViewModel(fake.service, prefs())
        vm.searchField.value = "CompanyName"
        vm.searchValue.value = "Acme"
        vm.setParentID("C7")

        vm.searchWorkOrders(); idle()
        vm.loadWorkOrdersByClientID(); idle()
        vm.searchWorkOrdersByClientID(); idle()
        // The completed list for a client is sent with no page or page size.
        vm.loadCompletedWorkOrdersByClientID(); idle()

        assertEquals(
            listOf(
                "searchWorkOrders[CompanyName, Acme, 1, 12]",
                "getWorkOrdersByClientID[C7, 1, 12]",
                "searchWorkOrdersByClientID[C7, CompanyName, Acme, 1, 12]",
                "getCompletedWorkOrdersByClientID[C7]"
            ),
            fake.calls
        )
        // Every answer held no work orders, and noResults is set.
        assertTrue(vm.noResults.value)
    }

    @Test
    fun aFailedCallGivesTheFixedTextWhileTheServerBodyStaysInErrorMessage() {
        val fake = fake<WorkOrderService> { name, _ ->
            if (name == "markPaid") failed<GenericResponse>(500, "payments locked") else ok(GenericResponse(false, "already paid"))
        }
        val vm = WorkOrderViewModel(fake.service, prefs())
        val errors = mutableListOf<String>()

        vm.markPaid(5, {}, { errors += it }); idle()
        // The HTTP error body goes to errorMessage, while the callback gets the fixed text
        // asserted below.
        assertEquals("payments locked", vm.errorMessage.value)
        vm.addWorkOrderFromQuote(9, {}, { errors += it }); idle()

        assertEquals(listOf("Failed to change work order 5 paid status.", "already paid"), errors)
    }
}
