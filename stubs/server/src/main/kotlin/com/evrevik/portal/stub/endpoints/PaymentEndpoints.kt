/*
 * Stub server (stubs/server): the endpoints of the app's network/PaymentService.kt: payments,
 * invoices and credits of the clients: filtered (type, search, month, year), sorted, paged, with
 * the balance (invoices less payments and credits); read, added, saved, deleted; exported as CSV,
 * Excel (.xlsx) or PDF.
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*
import com.evrevik.portal.stub.AccessLevels.ADMIN
import com.evrevik.portal.stub.AccessLevels.CLIENT
import com.evrevik.portal.stub.AccessLevels.MANAGER
import com.google.gson.JsonObject

val paymentTypes = listOf("Invoice", "Credit", "Payment")

/** The payments a user sees: a client user those of their client, staff all of them. */
private fun Call.paymentsOf(user: JsonObject, clientID: String?): List<JsonObject> =
    store.payments.where { p ->
        (clientID == null || p.s("parentID") == clientID) &&
            (user.s("accessLevel") != CLIENT || p.s("parentID") == user.s("parentID"))
    }.map { store.paymentJson(it) }

/** The rows the filters and the sort of the query keep. */
private fun Call.filtered(rows: List<JsonObject>): List<JsonObject> {
    val type = q("typeFilter")?.trim().orEmpty()
    val month = qInt("month")?.takeIf { it in 1..12 }
    val year = qInt("year")?.takeIf { it > 0 }
    val kept = search(rows.filter { p ->
        val d = dateOf(p.s("paymentDate"))
        (type.isEmpty() || p.s("type").equals(type, ignoreCase = true)) &&
            (month == null || d?.monthValue == month) && (year == null || d?.year == year)
    }, null, q("searchValue"))
    val by: Comparator<JsonObject> = when (q("sortBy")?.trim()?.lowercase()) {
        "amount" -> compareBy { it.d("amount") ?: 0.0 }
        "type" -> compareBy { it.s("type") ?: "" }
        "payment id", "paymentid" -> compareBy { it.i("paymentID") ?: 0 }
        else -> compareBy<JsonObject> { it.s("paymentDate") ?: "" }.thenBy { it.i("paymentID") ?: 0 }
    }
    val asc = q("sortDir")?.trim()?.uppercase()?.startsWith("ASC") == true
    return kept.sortedWith(if (asc) by else by.reversed())
}

/** Invoices less payments and credits. */
private fun balance(rows: List<JsonObject>): Double = money(rows.sumOf {
    val a = it.d("amount") ?: 0.0
    if (it.s("type") == "Invoice") a else -a
})

private fun Call.checkPayment(b: JsonObject) {
    requireFields(b, "parentID" to "Client", "type" to "Type", "paymentDate" to "Date")
    store.people[b.s("parentID")]?.takeIf { it.b("isEmployee") != true } ?: throw Refusal(404, "Client not found.")
    if (b.s("type") !in paymentTypes) throw Refusal(400, "Choose Invoice, Credit or Payment.", mapOf("type" to "Choose a type."))
    if ((b.d("amount") ?: 0.0) <= 0.0) throw Refusal(400, "Enter an amount above 0.", mapOf("amount" to "Enter an amount above 0."))
    if (dateOf(b.s("paymentDate")) == null) throw Refusal(400, "Enter a valid date.", mapOf("paymentDate" to "Enter a valid date."))
    b.s("woRefID")?.trim()?.takeIf { it.isNotEmpty() }?.let { wo ->
        if (store.workOrders[wo] == null) throw Refusal(400, "No work order #$wo.", mapOf("woRefID" to "No such work order."))
    }
}

private val paymentFields = listOf("parentID", "type", "description", "woRefID", "paymentDate", "amount", "checkNumber")

/** The export of the rows in the asked format (csv, excel, pdf). */
private fun Call.export(rows: List<JsonObject>, name: String): Reply {
    val header = listOf("Payment #", "Date", "Type", "Client", "Description", "WO #", "Check #", "Amount")
    val table = rows.map {
        listOf(it.i("paymentID"), it.s("paymentDate").orEmpty(), it.s("type").orEmpty(), displayName(it),
            it.s("description").orEmpty(), it.s("woRefID").orEmpty(), it.s("checkNumber").orEmpty(), it.d("amount") ?: 0.0)
    }
    return when (q("exportOption")?.trim()?.lowercase()) {
        "excel", "xlsx" -> download(Docs.xlsx("Payments", listOf(header) + table), Docs.XLSX, "$name.xlsx")
        "pdf" -> download(Docs.pdf("Payments", table.map { r -> r.joinToString("  |  ") { v -> if (v is Double) "%.2f".format(v) else v.toString() } } +
            listOf("", "Balance: ${"%.2f".format(balance(rows))}")), "application/pdf", "$name.pdf")
        else -> download(Docs.csv(listOf(header) + table), "text/csv; charset=utf-8", "$name.csv")
    }
}

fun Api.paymentEndpoints() {
    get("payments/GetPayments") { c ->
        val all = c.paymentsOf(c.me, null)
        paged(c, "payments", c.filtered(all), "balance" to balance(all))
    }

    get("payments/GetPaymentsByUserID/{clientID}") { c ->
        val all = c.paymentsOf(c.me, c.p("clientID"))
        paged(c, "payments", c.filtered(all), "balance" to balance(all))
    }

    get("payments/GetPayment/{paymentID}") { c ->
        val p = c.store.payments[c.pInt("paymentID")]?.takeIf { c.access != CLIENT || it.s("parentID") == c.me.s("parentID") }
        p?.let { json(c.store.paymentJson(it)) } ?: notFound("Payment")
    }

    post("payments/SavePayment") { c ->
        c.allow(ADMIN, MANAGER)
        val b = c.obj()
        val p = c.store.payments[b.i("paymentID")] ?: return@post notFound("Payment")
        c.checkPayment(b)
        for (f in paymentFields) p.add(f, b.get(f) ?: jv(null))
        ok("Payment saved.")
    }

    post("payments/AddPayment") { c ->
        c.allow(ADMIN, MANAGER)
        val b = c.obj()
        c.checkPayment(b)
        val p = JsonObject()
        for (f in paymentFields) p.add(f, b.get(f) ?: jv(null))
        c.store.payments.insert(p)
        ok("${p.s("type")} added.", c.store.paymentJson(p))
    }

    delete("payments/DeletePayment/{paymentID}") { c ->
        c.allow(ADMIN, MANAGER)
        if (c.store.payments.remove(c.pInt("paymentID")) != null) ok("Payment deleted.") else notFound("Payment")
    }

    get("payments/ExportPaymentsByClientID/{clientID}") { c ->
        c.export(c.filtered(c.paymentsOf(c.me, c.p("clientID"))), "Payments_${c.p("clientID")}")
    }

    // The payments the user of the path sees (an administrator exports under their own id); the
    // list screen of a non-administrator sends its client's id instead: then that client's.
    get("payments/ExportPayments/{userID}") { c ->
        val client = c.store.people[c.p("userID")]?.takeIf { it.b("isEmployee") != true }
        if (c.store.users[c.pInt("userID")] == null && client != null)
            return@get c.export(c.filtered(c.paymentsOf(c.me, client.s("peopleID"))), "Payments_${client.s("peopleID")}")
        val user = c.store.users[c.pInt("userID")] ?: return@get notFound("User")
        if (user.i("userID") != c.myID && c.access != ADMIN) return@get fail("You can only export your own payments.", 403)
        c.export(c.filtered(c.paymentsOf(user, null)), "Payments")
    }
}
