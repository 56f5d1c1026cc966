/*
 * Stub server (stubs/server): the endpoints of the app's network/WorkOrderService.kt: work orders
 * (listed by the user's view, searched, counted, read, added, made from a quote, saved, given a
 * scope of work and a status, marked paid or unpaid, deleted with what belongs to them) and their
 * PDF.
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*
import com.evrevik.portal.stub.AccessLevels.ADMIN
import com.evrevik.portal.stub.AccessLevels.MANAGER
import com.google.gson.JsonObject

val workOrderStatuses = listOf("Open", "Completed", "Hold", "Canceled")
private val woViews = setOf("OpenWO", "CompletedWO", "HoldWO", "CanceledWO", "AllWO")
private val woFields = listOf("type", "companyName", "firstName", "lastName", "address1", "address2", "city", "state", "zip",
    "email", "notes", "woType", "ticket", "sow", "emailCopy")

/** The work order, refused unless the signed-in user sees it. */
fun Call.workOrder(woID: Int?): JsonObject {
    val wo = store.workOrders[woID] ?: throw Refusal(404, "Work order not found.")
    if (!sees(wo, Sources.WORK_ORDER)) throw Refusal(403, "This work order is not yours.")
    return wo
}

private fun checkWorkOrder(b: JsonObject) =
    requireFields(b, "woType" to "Work order type", "address1" to "Address", "city" to "City", "state" to "State", "zip" to "Zip")

private fun counts(rows: List<JsonObject>) = obj("total" to rows.size, "open" to countOf(rows, "Open"),
    "completed" to countOf(rows, "Completed"), "hold" to countOf(rows, "Hold"), "canceled" to countOf(rows, "Canceled"))

private fun Call.ofClient(clientID: String) = visibleWorkOrders().filter { it.s("parentID") == clientID }

fun Api.workOrderEndpoints() {
    get("workorders/GetWorkOrder/{woID}") { c ->
        val wo = c.workOrder(c.pInt("woID"))
        val s = c.store
        val t = s.totalsOf(s.workOrderLines, wo.i("woID"))
        val total = s.workOrderTotal(wo)
        val paid = money(s.paymentsOfWorkOrder(wo.i("woID")).sumOf { it.d("amount") ?: 0.0 })
        json(s.workOrderJson(wo).with(*s.clientAndSite(wo.s("parentID")),
            "subTotal" to t.subTotal, "tax" to t.tax, "woTotal" to total,
            "totalPayments" to paid, "remainingBalance" to money(total - paid)))
    }

    get("workorders/GetWorkOrderSummary/{woID}") { c ->
        val wo = c.workOrder(c.pInt("woID"))
        json(obj("status" to wo.s("status"), "type" to wo.s("woType")))
    }

    get("workorders/GetWorkOrders") { c ->
        val all = c.visibleWorkOrders()
        c.workOrderList(all.inView(c.viewOf("woView")), all)
    }

    get("client/GetWorkOrders/{clientID}") { c ->
        val all = c.ofClient(c.p("clientID"))
        c.workOrderList(all.inView(c.viewOf("woView")), all)
    }

    get("workorders/GetCompletedWorkOrdersByClientID/{clientID}") { c ->
        json(obj("woList" to c.ofClient(c.p("clientID")).filter { it.s("status") == "Completed" }.map { c.store.workOrderJson(it) }))
    }

    get("workorders/SearchWorkOrders") { c ->
        val all = c.visibleWorkOrders()
        c.workOrderList(search(all.inView(c.viewOf("woView")), c.q("searchField"), c.q("searchValue"), orderSearchAliases), all)
    }

    get("client/SearchWorkOrders/{clientID}") { c ->
        val all = c.ofClient(c.p("clientID"))
        c.workOrderList(search(all.inView(c.viewOf("woView")), c.q("searchField"), c.q("searchValue"), orderSearchAliases), all)
    }

    get("workorders/GetCounts") { c -> json(counts(c.store.workOrders.all())) }

    get("workorders/GetCountsByUserID") { c -> json(counts(c.visibleWorkOrders())) }

    get("workorders/GetView") { c -> text(c.viewOf("woView")) }

    get("workorders/ChangeView") { c ->
        val view = c.q("woView")?.trim()
        if (view in woViews) c.me["woView"] = view
        text((view in woViews).toString())
    }

    get("workorders/GetNonPagedWorkOrders") { c ->
        json(obj("woList" to c.visibleWorkOrders().map { c.store.workOrderJson(it) }))
    }

    get("workorders/GeneratePdf") { c ->
        val wo = c.workOrder(c.qInt("woID"))
        val s = c.store
        val id = wo.i("woID")
        val payments = s.paymentsOfWorkOrder(id)
        val paid = money(payments.sumOf { it.d("amount") ?: 0.0 })
        val total = s.workOrderTotal(wo)
        val lines = s.orderDocument(wo,
            listOf("Type: ${wo.s("woType").orEmpty()}   Status: ${wo.s("status").orEmpty()}   Ticket: ${wo.s("ticket") ?: "-"}",
                "Added: ${wo.s("dateAdded") ?: "-"}   Completed: ${wo.s("dateCompleted") ?: "-"}   Paid: ${if (wo.b("paid") == true) "yes" else "no"}"),
            s.linesOf(s.workOrderLines, id), s.totalsOf(s.workOrderLines, id),
            listOf("") + payments.map { "${it.s("type")} ${it.s("paymentDate").orEmpty()}: ${"%.2f".format(it.d("amount") ?: 0.0)}" } +
                "Payments: ${"%.2f".format(paid)}   Balance: ${"%.2f".format(total - paid)}")
        download(Docs.pdf("Work Order #$id", lines), "application/pdf", "WorkOrder_$id.pdf")
    }

    put("workorders/AddWorkOrder") { c ->
        c.allow(*AccessLevels.STAFF)
        val b = c.obj()
        c.store.people[b.s("parentID")]?.takeIf { it.b("isEmployee") != true } ?: return@put notFound("Client")
        checkWorkOrder(b)
        val wo = JsonObject()
        wo["parentID"] = b.s("parentID")
        for (f in woFields) wo.add(f, b.get(f) ?: jv(null))
        wo["status"] = b.s("status")?.takeIf { it in workOrderStatuses } ?: "Open"
        wo["dateAdded"] = today()
        wo["dateCompleted"] = if (wo.s("status") == "Completed") today() else null
        wo["paid"] = false
        wo["emailCopy"] = b.b("emailCopy") ?: false
        c.store.workOrders.insert(wo)
        // A tech sees the work orders they are assigned to, so one who adds a work order is assigned to it.
        if (c.access == AccessLevels.TECH) c.store.techs.insert(obj("source" to Sources.WORK_ORDER, "parentID" to wo.i("woID"), "userID" to c.myID))
        ok("Work order #${wo.i("woID")} added.", obj("woID" to wo.i("woID")))
    }

    put("workorders/SaveWorkOrder") { c ->
        val b = c.obj()
        val wo = c.workOrder(b.i("woID"))
        checkWorkOrder(b)
        for (f in woFields) b.get(f)?.let { wo.add(f, it) }
        ok("Work order saved.")
    }

    delete("workorders/DeleteWorkOrder/{woID}") { c ->
        c.allow(ADMIN, MANAGER)
        val id = c.workOrder(c.pInt("woID")).i("woID")
        val s = c.store
        s.removeOrder(s.workOrders, s.workOrderLines, s.workOrderNotes, Sources.WORK_ORDER, "workorders", id)
        ok("Work order deleted.")
    }

    put("workorders/SaveSow") { c ->
        val b = c.obj()
        c.workOrder(b.i("parentID"))["sow"] = b.s("sow")
        ok("Scope of work saved.")
    }

    put("workorders/SaveStatus") { c ->
        val b = c.obj()
        val wo = c.workOrder(b.i("woID"))
        val status = b.s("status")?.takeIf { it in workOrderStatuses } ?: return@put fail("Choose a status.")
        if (status == "Hold") c.allow(ADMIN, MANAGER)
        if (status == "Canceled") c.allow(ADMIN)
        wo["status"] = status
        wo["dateCompleted"] = if (status == "Completed") b.s("dateCompleted")?.takeIf { it.isNotBlank() } ?: today() else null
        if (c.store.workOrderLines.where { it.i("parentID") == wo.i("woID") }.isEmpty()) b.d("woTotal")?.let { wo["woTotal"] = it }
        ok("Status set to $status.")
    }

    post("workorders/MarkPaid/{woID}") { c ->
        c.allow(ADMIN, MANAGER)
        c.workOrder(c.pInt("woID"))["paid"] = true
        ok("Work order marked paid.")
    }

    post("workorders/MarkUnpaid/{woID}") { c ->
        c.allow(ADMIN, MANAGER)
        val wo = c.workOrder(c.pInt("woID"))
        wo["paid"] = false
        val removed = if (c.qBool("deletePayments")) c.store.payments.removeWhere { it.s("woRefID")?.trim() == wo.i("woID").toString() } else 0
        ok("Work order marked unpaid${if (removed > 0) "; $removed payments deleted" else ""}.")
    }

    put("workorders/CreateFromQuote/{quoteID}") { c ->
        c.allow(ADMIN, MANAGER)
        val q = c.store.quotes[c.pInt("quoteID")] ?: return@put notFound("Quote")
        val wo = JsonObject()
        for (f in listOf("parentID", "type", "companyName", "firstName", "lastName", "address1", "address2", "city", "state",
            "zip", "email", "notes", "ticket", "sow")) wo.add(f, q.get(f) ?: jv(null))
        wo["woType"] = "Project"
        wo["status"] = "Open"
        wo["dateAdded"] = today()
        wo["dateCompleted"] = null
        wo["paid"] = false
        wo["emailCopy"] = false
        c.store.workOrders.insert(wo)
        c.store.quoteLines.where { it.i("parentID") == q.i("quoteID") }.forEach { l ->
            c.store.workOrderLines.insert(l.deepCopy().with("parentID" to wo.i("woID")))
        }
        ok("Work order #${wo.i("woID")} made from quote #${q.i("quoteID")}.", obj("woID" to wo.i("woID")))
    }
}
