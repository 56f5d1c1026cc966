/*
 * Stub server (stubs/server): the endpoints of the app's network/QuoteService.kt: quotes (listed
 * by the user's view, searched, counted, read, added, updated, given a scope of work and a
 * status, deleted with what belongs to them), the techs' quotes, and the quote PDF.
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*
import com.evrevik.portal.stub.AccessLevels.ADMIN
import com.evrevik.portal.stub.AccessLevels.MANAGER
import com.google.gson.JsonObject

val quoteStatuses = listOf("Open", "Approved", "Denied", "Canceled")
val quoteViews = setOf("OpenQuote", "ApprovedQuote", "DeniedQuote", "CanceledQuote", "AllQuote")
private val quoteFields = listOf("type", "companyName", "firstName", "lastName", "address1", "address2", "city", "state", "zip",
    "email", "notes", "ticket", "retainer", "sow", "emailCopy")

/** The quote, refused unless the signed-in user sees it. */
fun Call.quote(quoteID: Int?): JsonObject {
    val q = store.quotes[quoteID] ?: throw Refusal(404, "Quote not found.")
    if (!sees(q, Sources.QUOTE)) throw Refusal(403, "This quote is not yours.")
    return q
}

private fun checkQuote(b: JsonObject) =
    requireFields(b, "address1" to "Address", "city" to "City", "state" to "State", "zip" to "Zip")

private fun counts(rows: List<JsonObject>) = obj("total" to rows.size, "open" to countOf(rows, "Open"),
    "approved" to countOf(rows, "Approved"), "denied" to countOf(rows, "Denied"), "canceled" to countOf(rows, "Canceled"))

private fun Call.ofClient(clientID: String) = visibleQuotes().filter { it.s("parentID") == clientID }

/** The quotes the signed-in tech is assigned to. */
private fun Call.techQuotes() =
    store.quotes.where { myID in store.assignedTechs(Sources.QUOTE, it.i("quoteID")) }.newestFirst("quoteID")

fun Api.quoteEndpoints() {
    put("quotes/AddQuote") { c ->
        c.allow(*AccessLevels.STAFF)
        val b = c.obj()
        c.store.people[b.s("parentID")]?.takeIf { it.b("isEmployee") != true } ?: return@put notFound("Client")
        checkQuote(b)
        val q = JsonObject()
        q["parentID"] = b.s("parentID")
        for (f in quoteFields) q.add(f, b.get(f) ?: jv(null))
        q["status"] = "Open"
        q["dateAdded"] = today()
        q["dateOther"] = null
        q["emailCopy"] = b.b("emailCopy") ?: false
        c.store.quotes.insert(q)
        // A tech sees the quotes they are assigned to, so one who adds a quote is assigned to it.
        if (c.access == AccessLevels.TECH) c.store.techs.insert(obj("source" to Sources.QUOTE, "parentID" to q.i("quoteID"), "userID" to c.myID))
        ok("Quote #${q.i("quoteID")} added.", obj("quoteID" to q.i("quoteID")))
    }

    get("quotes/GetQuote/{quoteID}") { c ->
        val q = c.quote(c.pInt("quoteID"))
        val t = c.store.totalsOf(c.store.quoteLines, q.i("quoteID"))
        json(c.store.quoteJson(q).with(*c.store.clientAndSite(q.s("parentID")),
            "subTotal" to t.subTotal, "tax" to t.tax, "quoteTotal" to c.store.quoteTotal(q)))
    }

    get("quotes/GetQuotes") { c ->
        val all = c.visibleQuotes()
        c.quoteList(all.inView(c.viewOf("quoteView")), all)
    }

    get("quotes/GetCounts") { c -> json(counts(c.store.quotes.all())) }

    get("quotes/GetCountsByUserID") { c -> json(counts(c.visibleQuotes())) }

    get("quotes/SearchQuotes") { c ->
        val all = c.visibleQuotes()
        c.quoteList(search(all.inView(c.viewOf("quoteView")), c.q("searchField"), c.q("searchValue"), orderSearchAliases), all)
    }

    get("client/GetQuotes/{clientID}") { c ->
        val all = c.ofClient(c.p("clientID"))
        c.quoteList(all.inView(c.viewOf("quoteView")), all)
    }

    get("client/SearchQuotes/{clientID}") { c ->
        val all = c.ofClient(c.p("clientID"))
        c.quoteList(search(all.inView(c.viewOf("quoteView")), c.q("searchField"), c.q("searchValue"), orderSearchAliases), all)
    }

    put("quotes/UpdateQuote") { c ->
        val b = c.obj()
        val q = c.quote(b.i("quoteID"))
        checkQuote(b)
        for (f in quoteFields) b.get(f)?.let { q.add(f, it) }
        ok("Quote saved.")
    }

    delete("quotes/DeleteQuote/{quoteID}") { c ->
        c.allow(ADMIN, MANAGER)
        val id = c.quote(c.pInt("quoteID")).i("quoteID")
        val s = c.store
        s.removeOrder(s.quotes, s.quoteLines, s.quoteNotes, Sources.QUOTE, "quotes", id)
        ok("Quote deleted.")
    }

    put("quotes/SaveSow") { c ->
        val b = c.obj()
        c.quote(b.i("parentID"))["sow"] = b.s("sow")
        ok("Scope of work saved.")
    }

    get("quotes/GetQuoteSummary/{quoteID}") { c ->
        val q = c.quote(c.pInt("quoteID"))
        json(obj("status" to q.s("status"), "type" to q.s("type")))
    }

    put("quotes/SaveStatus") { c ->
        val b = c.obj()
        val q = c.quote(b.i("quoteID"))
        val status = b.s("status")?.takeIf { it in quoteStatuses } ?: return@put fail("Choose a status.")
        if (c.access == AccessLevels.CLIENT && status !in listOf("Approved", "Denied")) return@put fail("You can approve or deny a quote.", 403)
        q["status"] = status
        q["dateOther"] = if (status == "Open") null else b.s("dateOther")?.takeIf { it.isNotBlank() } ?: today()
        ok("Status set to $status.")
    }

    get("quotes/ChangeView") { c ->
        val view = c.q("quoteView")?.trim()
        if (view in quoteViews) c.me["quoteView"] = view
        text((view in quoteViews).toString())
    }

    get("quotes/GetView") { c -> text(c.viewOf("quoteView")) }

    get("quotes/GetQuotesForTechs") { c ->
        val all = c.techQuotes()
        c.quoteList(all.inView(c.viewOf("quoteView")), all)
    }

    get("quotes/SearchQuotesForTechs") { c ->
        val all = c.techQuotes()
        c.quoteList(search(all.inView(c.viewOf("quoteView")), c.q("searchField"), c.q("searchValue"), orderSearchAliases), all)
    }

    get("quotes/GeneratePdf") { c ->
        val q = c.quote(c.qInt("quoteID"))
        val s = c.store
        val id = q.i("quoteID")
        val lines = s.orderDocument(q,
            listOf("Status: ${q.s("status").orEmpty()}   Ticket: ${q.s("ticket") ?: "-"}",
                "Added: ${q.s("dateAdded") ?: "-"}   Decided: ${q.s("dateOther") ?: "-"}"),
            s.linesOf(s.quoteLines, id), s.totalsOf(s.quoteLines, id),
            listOf("Retainer: ${"%.2f".format(q.d("retainer") ?: 0.0)}"))
        download(Docs.pdf("Quote #$id", lines), "application/pdf", "Quote_$id.pdf")
    }
}
