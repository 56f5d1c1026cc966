/*
 * Stub server (stubs/server): the endpoints of the app's network/HomeService.kt: the home page's
 * view (which work orders or quotes it lists, kept per user; its quote view is the user's one quote
 * view, which the quotes page's ChangeView sets too) and its lists.
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*

/** The main views the home page offers. */
val mainViews = setOf("OpenWO", "CompletedWO", "HoldWO", "CanceledWO", "AllWO",
    "OpenQuote", "ApprovedQuote", "DeniedQuote", "CanceledQuote", "AllQuote")

/** The home view: a quote view is the user's one quote view, which the quotes page also sets. */
private fun Call.mainView(): String = viewOf("mainView").let { if (it.endsWith("Quote")) viewOf("quoteView") else it }

/** The home view's filter for one kind of list (none when the view is of the other kind). */
private fun Call.homeView(suffix: String): String? = mainView().takeIf { it.endsWith(suffix) }

fun Api.homeEndpoints() {
    get("home/GetView") { c -> text(c.mainView()) }

    get("home/ChangeView") { c ->
        val view = c.q("mainView")?.trim()
        if (view in mainViews) c.me["mainView"] = view
        if (view in quoteViews) c.me["quoteView"] = view
        text((view in mainViews).toString())
    }

    get("home/GetWorkOrders") { c ->
        val all = c.visibleWorkOrders()
        c.workOrderList(all.inView(c.homeView("WO")), all)
    }

    get("home/SearchWorkOrders") { c ->
        val all = c.visibleWorkOrders()
        c.workOrderList(search(all.inView(c.homeView("WO")), c.q("searchField"), c.q("searchValue"), orderSearchAliases), all)
    }

    get("home/GetQuotes") { c ->
        val all = c.visibleQuotes()
        c.quoteList(all.inView(c.homeView("Quote")), all)
    }

    get("home/SearchQuotes") { c ->
        val all = c.visibleQuotes()
        c.quoteList(search(all.inView(c.homeView("Quote")), c.q("searchField"), c.q("searchValue"), orderSearchAliases), all)
    }
}
