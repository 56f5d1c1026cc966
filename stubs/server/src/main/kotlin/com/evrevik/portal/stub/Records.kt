/*
 * Stub server (stubs/server): the records several areas share, as the app reads them: people
 * (clients and employees), users, work orders and quotes with their line totals, payments; who
 * sees what (access levels, security levels, tech assignments) and the list views users pick.
 */
package com.evrevik.portal.stub

import com.google.gson.JsonObject
import com.evrevik.portal.stub.AccessLevels.ADMIN
import com.evrevik.portal.stub.AccessLevels.CLIENT
import com.evrevik.portal.stub.AccessLevels.TECH

/** Sources of photos and tech assignments, as the app's constants/Sources.kt has them. */
object Sources {
    const val WORK_ORDER = "WorkOrder"
    const val QUOTE = "Quote"
}

// ---- people, users -------------------------------------------------------------------------

fun Store.phonesOf(peopleID: String?): List<JsonObject> =
    clientPhones.where { it.s("parentID") == peopleID }.map { it.only(Shapes.phone) }

fun Store.clientJson(p: JsonObject): JsonObject =
    p.with("clientID" to p.s("peopleID"), "phones" to phonesOf(p.s("peopleID"))).only(Shapes.client)

fun Store.employeeJson(p: JsonObject): JsonObject =
    p.with("employeeID" to p.s("peopleID"), "phones" to phonesOf(p.s("peopleID"))).only(Shapes.employee)

fun Store.clients(): List<JsonObject> = people.where { it.b("isEmployee") != true }
fun Store.employees(): List<JsonObject> = people.where { it.b("isEmployee") == true }

fun userJson(u: JsonObject): JsonObject = u.only(Shapes.user).with("password" to null, "passwordSalt" to null)

fun Store.userListJson(u: JsonObject): JsonObject =
    obj("userID" to u.i("userID"), "userName" to userName(u.i("userID")), "userPhoto" to u.s("photoUrl"))

/** The display name the app shows for a client or location (company, else first and last). */
fun displayName(r: JsonObject?): String = r?.let {
    it.s("companyName")?.takeIf { n -> n.isNotBlank() } ?: "${it.s("firstName").orEmpty()} ${it.s("lastName").orEmpty()}".trim()
} ?: ""

// ---- who sees what -------------------------------------------------------------------------

/** Whether the signed-in user may see something of this security level ("All", "Shop Only", "Admin"). */
fun Call.canSee(security: String?): Boolean = when (security) {
    "Admin" -> access == ADMIN
    "Shop Only" -> access != CLIENT
    else -> true
}

fun Store.assignedTechs(source: String, parentID: Int?): List<Int> =
    techs.where { it.s("source") == source && it.i("parentID") == parentID }.mapNotNull { it.i("userID") }

/** Whether the signed-in user sees this work order or quote: clients their own, techs those they are assigned to. */
fun Call.sees(record: JsonObject, source: String): Boolean = when (access) {
    CLIENT -> record.s("parentID") == me.s("parentID")
    TECH -> myID in store.assignedTechs(source, record.i(if (source == Sources.QUOTE) "quoteID" else "woID"))
    else -> true
}

/** The status a list view stands for: "OpenWO" is "Open", "ApprovedQuote" is "Approved"; "All..." none. */
fun viewStatus(view: String?): String? =
    view?.removeSuffix("WO")?.removeSuffix("Quote")?.takeIf { it.isNotBlank() && it != "All" }

fun List<JsonObject>.inView(view: String?): List<JsonObject> =
    viewStatus(view)?.let { st -> filter { it.s("status").equals(st, ignoreCase = true) } } ?: this

/** A user's list view (mainView, woView, quoteView), with the one they start with. */
fun Call.viewOf(field: String): String = me.s(field)?.takeIf { it.isNotBlank() } ?: when (field) {
    "quoteView" -> "OpenQuote"
    else -> "OpenWO"
}

/** Newest first, by id. */
fun List<JsonObject>.newestFirst(idField: String): List<JsonObject> = sortedByDescending { it.i(idField) ?: 0 }

// ---- lines and totals ----------------------------------------------------------------------

fun Store.taxPercentage(): Double = settings.d("taxPercentage") ?: 0.0

/** A line with its tax and total worked out from price, quantity, taxable and the site's tax. */
fun Store.lineJson(l: JsonObject): JsonObject {
    val amount = (l.d("price") ?: 0.0) * (l.d("quantity") ?: 0.0)
    val tax = if (l.b("taxable") == true) amount * taxPercentage() / 100.0 else 0.0
    return l.with("lineTax" to money(tax), "lineTotal" to money(amount + tax)).only(Shapes.line)
}

fun Store.linesOf(table: Table, parentID: Int?): List<JsonObject> =
    table.where { it.i("parentID") == parentID }.sortedWith(compareBy({ it.i("orderNumber") ?: 0 }, { it.i("lineID") ?: 0 }))
        .map { lineJson(it) }

class Totals(val subTotal: Double, val tax: Double, val total: Double)

fun Store.totalsOf(table: Table, parentID: Int?): Totals {
    val lines = linesOf(table, parentID)
    val sub = lines.sumOf { (it.d("price") ?: 0.0) * (it.d("quantity") ?: 0.0) }
    val tax = lines.sumOf { it.d("lineTax") ?: 0.0 }
    return Totals(money(sub), money(tax), money(sub + tax))
}

// ---- work orders, quotes, payments ---------------------------------------------------------

fun Store.paymentJson(p: JsonObject): JsonObject {
    val client = people[p.s("parentID")]
    return p.with("companyName" to client?.s("companyName"), "firstName" to client?.s("firstName"),
        "lastName" to client?.s("lastName")).only(Shapes.payment)
}

fun Store.paymentsOfWorkOrder(woID: Int?): List<JsonObject> =
    payments.where { it.s("woRefID")?.trim() == woID?.toString() }.map { paymentJson(it) }

fun Store.workOrderTotal(wo: JsonObject): Double {
    val lines = workOrderLines.where { it.i("parentID") == wo.i("woID") }
    return if (lines.isEmpty()) wo.d("woTotal") ?: 0.0 else totalsOf(workOrderLines, wo.i("woID")).total
}

fun Store.workOrderJson(wo: JsonObject): JsonObject =
    wo.with("woTotal" to workOrderTotal(wo), "lines" to linesOf(workOrderLines, wo.i("woID")),
        "payments" to paymentsOfWorkOrder(wo.i("woID"))).only(Shapes.workOrder)

fun Store.quoteTotal(q: JsonObject): Double {
    val lines = quoteLines.where { it.i("parentID") == q.i("quoteID") }
    return if (lines.isEmpty()) q.d("quoteTotal") ?: 0.0 else totalsOf(quoteLines, q.i("quoteID")).total
}

fun Store.quoteJson(q: JsonObject): JsonObject =
    q.with("quoteTotal" to quoteTotal(q), "lines" to linesOf(quoteLines, q.i("quoteID"))).only(Shapes.quote)

/** Removes a work order or quote with its lines, notes, tech assignments, photos (of [source]) and attachments (in [area]). */
fun Store.removeOrder(records: Table, lines: Table, notes: Table, source: String, area: String, id: Int?) {
    records.remove(id)
    lines.removeWhere { it.i("parentID") == id }
    notes.removeWhere { it.i("parentID") == id }
    techs.removeWhere { it.s("source") == source && it.i("parentID") == id }
    photos.where { it.s("source") == source && it.i("parentID") == id }.forEach {
        removeFile(it.s("_fileKey")); photos.remove(it.i("photoID"))
    }
    removeAttachments(area, id.toString())
}

/** The client's and the site's address fields the work order and quote views carry. */
fun Store.clientAndSite(parentID: String?): Array<Pair<String, Any?>> {
    val c = people[parentID]
    return arrayOf(
        "clientCompanyName" to c?.s("companyName"), "clientFirstName" to c?.s("firstName"),
        "clientLastName" to c?.s("lastName"), "clientAddress1" to c?.s("address1"),
        "clientAddress2" to c?.s("address2"), "clientCity" to c?.s("city"), "clientState" to c?.s("state"),
        "clientZip" to c?.s("zip"), "clientEmail" to c?.s("email"),
        "settingsAddress1" to settings.s("address1"), "settingsAddress2" to settings.s("address2"),
        "settingsCity" to settings.s("city"), "settingsState" to settings.s("state"), "settingsZip" to settings.s("zip"),
    )
}

/** The work orders the signed-in user sees. */
fun Call.visibleWorkOrders(): List<JsonObject> = store.workOrders.where { sees(it, Sources.WORK_ORDER) }.newestFirst("woID")
fun Call.visibleQuotes(): List<JsonObject> = store.quotes.where { sees(it, Sources.QUOTE) }.newestFirst("quoteID")

fun countOf(rows: List<JsonObject>, status: String) = rows.count { it.s("status").equals(status, ignoreCase = true) }

/** A WorkOrderResponse: the page of [shown], its count, and the counts by status of [all]. */
fun Call.workOrderList(shown: List<JsonObject>, all: List<JsonObject>): Reply = json(obj(
    "workOrders" to shown.pageOf(this).map { store.workOrderJson(it) }, "totalCount" to shown.size,
    "totalWoCount" to all.size, "openCount" to countOf(all, "Open"), "completedCount" to countOf(all, "Completed"),
    "holdCount" to countOf(all, "Hold"), "canceledCount" to countOf(all, "Canceled"),
))

/** A QuoteResponse: the page of [shown], its count, and the counts by status of [all]. */
fun Call.quoteList(shown: List<JsonObject>, all: List<JsonObject>): Reply = json(obj(
    "quotes" to shown.pageOf(this).map { store.quoteJson(it) }, "totalCount" to shown.size,
    "openCount" to countOf(all, "Open"), "approvedCount" to countOf(all, "Approved"),
    "deniedCount" to countOf(all, "Denied"), "canceledCount" to countOf(all, "Canceled"),
))

/** The app's search keys for work orders and quotes ("WoID", "QuoteID", "Ticket", ...). */
val orderSearchAliases = mapOf("WoID" to "woID", "QuoteID" to "quoteID", "PeopleID" to "parentID")

/** Text without HTML tags and entities (scopes of work are written as HTML). */
fun plain(html: String?): String =
    html.orEmpty().replace(Regex("<br\\s*/?>|</p>|</li>", RegexOption.IGNORE_CASE), "\n").replace(Regex("<[^>]*>"), "")
        .replace("&nbsp;", " ").replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").trim()

/** The lines of a work order's or quote's PDF: the company, the client, the address, the items and totals. */
fun Store.orderDocument(record: JsonObject, facts: List<String>, lines: List<JsonObject>, totals: Totals,
                        after: List<String>): List<String> {
    val out = mutableListOf<String>()
    out += listOfNotNull(settings.s("address1"), settings.s("address2")).joinToString(", ") +
        ", ${settings.s("city").orEmpty()}, ${settings.s("state").orEmpty()} ${settings.s("zip").orEmpty()}"
    out += ""
    val client = people[record.s("parentID")]
    out += "Client: ${displayName(client)} (account ${record.s("parentID").orEmpty()})"
    out += "Location: ${displayName(record)}, ${record.s("address1").orEmpty()} ${record.s("address2").orEmpty()}".trimEnd() +
        ", ${record.s("city").orEmpty()}, ${record.s("state").orEmpty()} ${record.s("zip").orEmpty()}"
    out += facts
    out += ""
    out += "Scope of work:"
    out += plain(record.s("sow")).ifEmpty { "-" }.lines()
    out += ""
    out += "Items:"
    if (lines.isEmpty()) out += "-"
    for (l in lines) {
        out += "${l.s("name")}: ${l.s("description").orEmpty()}  ${l.d("quantity")} x ${"%.2f".format(l.d("price") ?: 0.0)}" +
            " = ${"%.2f".format(l.d("lineTotal") ?: 0.0)}${if (l.b("taxable") == true) " (taxed)" else ""}"
    }
    out += ""
    out += "Subtotal: ${"%.2f".format(totals.subTotal)}   Tax: ${"%.2f".format(totals.tax)}   Total: ${"%.2f".format(totals.total)}"
    out += after
    return out
}
