package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.QuoteCounts
import com.evrevik.portal.models.WorkOrderCounts
import com.evrevik.portal.models.response.QuoteResponse
import com.evrevik.portal.network.HomeService
import com.evrevik.portal.network.QuoteService
import com.evrevik.portal.network.UserService
import com.evrevik.portal.network.WorkOrderService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest {
    private fun prepare(accessLevel: String): List<String> {
        val quotes = QuoteResponse(emptyList(), 30, 8, 7, 2, 1)
        val home = fake<HomeService> { name, _ -> if (name == "getView") ok("AllQuote") else ok(quotes) }
        val quote = fake<QuoteService> { name, _ -> if (name.startsWith("getCounts")) ok(QuoteCounts(30, 8, 7, 2, 1)) else ok(quotes) }
        val workOrder = fake<WorkOrderService> { _, _ -> ok(WorkOrderCounts(9, 4, 3, 1, 1)) }
        val user = fake<UserService> { _, _ -> accessLevel }
        val vm = HomeViewModel(home.service, quote.service, workOrder.service, user.service, prefs())

        vm.preparePage(); idle()

        assertEquals(9, vm.totalWoCount.value)
        assertEquals(3, vm.totalPages.value) // 30 quotes at 12 a page
        return home.calls + quote.calls + workOrder.calls
    }

    @Test
    fun aTechGetsTheirOwnCountsAndTheQuotesAssignedToThem() {
        assertEquals(
            listOf("getView[]", "getCountsByUserID[]", "getQuotesForTechs[1, 12]", "getCountsByUserID[]"),
            prepare("Tech")
        )
    }

    @Test
    fun anAdminGetsAllCountsAndTheHomeQuoteList() {
        assertEquals(listOf("getView[]", "getQuotes[1, 12]", "getCounts[]", "getCounts[]"), prepare("Admin"))
    }
}
