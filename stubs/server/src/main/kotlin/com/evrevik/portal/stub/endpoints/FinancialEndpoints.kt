/*
 * Stub server (stubs/server): the endpoints of the app's network/FinancialService.kt: the
 * financial overview, counted and summed from the stored work orders, quotes, payments (gross
 * income: received payments), expenses and payroll for this and last month and year and for the
 * month and year asked for.
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*
import com.evrevik.portal.stub.AccessLevels.ADMIN
import com.evrevik.portal.stub.AccessLevels.MANAGER
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.YearMonth

/** Sums [amount] of the rows whose [dateField] falls in the months for which [inPeriod] holds. */
private fun sum(rows: List<JsonObject>, dateField: String, amount: String, inPeriod: (YearMonth) -> Boolean): Double =
    money(rows.filter { r -> dateOf(r.s(dateField))?.let { inPeriod(YearMonth.from(it)) } == true }.sumOf { it.d(amount) ?: 0.0 })

fun Api.financialEndpoints() {
    get("financial/GetFinancial") { c ->
        c.allow(ADMIN, MANAGER)
        val s = c.store
        val today = LocalDate.now()
        val thisMonth = YearMonth.from(today)
        val year = c.qInt("year") ?: today.year
        val selected = YearMonth.of(year, (c.qInt("month") ?: today.monthValue).coerceIn(1, 12))
        val received = s.payments.where { it.s("type") == "Payment" }
        val periods = linkedMapOf<String, (YearMonth) -> Boolean>(
            "thisMonths" to { it == thisMonth }, "lastMonths" to { it == thisMonth.minusMonths(1) },
            "thisYears" to { it.year == thisMonth.year }, "lastYears" to { it.year == thisMonth.year - 1 },
            "selectedMonth" to { it == selected }, "selectedYear" to { it.year == selected.year },
        )
        val wos = s.workOrders.all()
        val quotes = s.quotes.all()
        val model = obj(
            "openWoCount" to countOf(wos, "Open"), "completedWoCount" to countOf(wos, "Completed"),
            "holdWoCount" to countOf(wos, "Hold"), "canceledWoCount" to countOf(wos, "Canceled"),
            "openQuoteCount" to countOf(quotes, "Open"), "approvedQuoteCount" to countOf(quotes, "Approved"),
            "deniedQuoteCount" to countOf(quotes, "Denied"),
            "clientPayments" to money(received.sumOf { it.d("amount") ?: 0.0 }),
            "selectedMonth" to selected.monthValue, "selectedYear" to selected.year,
        )
        for ((name, test) in periods) {
            val gross = sum(received, "paymentDate", "amount", test)
            val expenses = sum(s.expenses.all(), "expenseDate", "amount", test)
            val payroll = sum(s.payroll.all(), "payDate", "amount", test)
            model["${name}GrossIncome"] = gross
            model["${name}Expenses"] = expenses
            model["${name}Payroll"] = payroll
            model["${name}NetIncome"] = money(gross - expenses - payroll)
        }
        json(model)
    }
}
