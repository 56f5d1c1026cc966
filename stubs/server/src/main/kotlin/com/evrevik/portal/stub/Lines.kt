/*
 * Stub server (stubs/server): line items of a work order or a quote: listed in order with their
 * totals (the site's tax on taxable lines) and the items and part categories to pick from, added
 * at the end, updated, deleted and reordered.
 */
package com.evrevik.portal.stub

import com.google.gson.JsonObject

class LineBox(
    private val table: (Store) -> Table,
    private val parents: (Store) -> Table,
    /** The parent's id key in the lines reply ("woID", "quoteID"). */
    private val parentKey: String,
) {
    fun lines(c: Call, parentID: Int): Reply {
        val s = c.store
        if (parents(s)[parentID] == null) return notFound("Record")
        val t = s.totalsOf(table(s), parentID)
        return json(obj(
            parentKey to parentID, "taxPercentage" to s.taxPercentage(),
            "subTotal" to t.subTotal, "tax" to t.tax, "total" to t.total,
            "items" to s.items.all().map { it.only(Shapes.item) },
            "categories" to s.categories.all().sortedBy { it.s("name") }.map { it.only(Shapes.category) },
            "lines" to s.linesOf(table(s), parentID),
        ))
    }

    private fun check(b: JsonObject) {
        requireFields(b, "name" to "Item")
        if ((b.d("quantity") ?: 0.0) <= 0.0) throw Refusal(400, "Enter a quantity above 0.", mapOf("quantity" to "Enter a quantity above 0."))
        if ((b.d("price") ?: -1.0) < 0.0) throw Refusal(400, "Enter a price.", mapOf("price" to "Enter a price."))
    }

    fun add(c: Call): Reply {
        val b = c.obj()
        val parentID = b.i("parentID") ?: -1
        if (parents(c.store)[parentID] == null) return notFound("Record")
        check(b)
        val siblings = table(c.store).where { it.i("parentID") == parentID }
        val line = table(c.store).insert(b.only(Shapes.line).with(
            "parentID" to parentID,
            "orderNumber" to (siblings.maxOfOrNull { it.i("orderNumber") ?: 0 } ?: 0) + 1,
            "addedBy" to (b.s("addedBy")?.takeIf { it.isNotBlank() } ?: c.store.userName(c.myID)),
            "addedDate" to (b.s("addedDate")?.takeIf { it.isNotBlank() } ?: today()),
            "items" to null, "categories" to null, "parts" to null, "subTotal" to null, "tax" to null, "grandTotal" to null,
        ))
        return ok("Line added.", c.store.lineJson(line))
    }

    fun update(c: Call): Reply {
        val b = c.obj()
        val line = table(c.store)[b.i("lineID")] ?: return notFound("Line")
        check(b)
        for (f in listOf("parentItemID", "name", "description", "price", "quantity", "taxable")) b.get(f)?.let { line.add(f, it) }
        return ok("Line saved.")
    }

    fun delete(c: Call, lineID: Int): Reply {
        val line = table(c.store).remove(lineID) ?: return notFound("Line")
        table(c.store).where { it.i("parentID") == line.i("parentID") }
            .sortedBy { it.i("orderNumber") ?: 0 }.forEachIndexed { n, l -> l["orderNumber"] = n + 1 }
        return ok("Line deleted.")
    }

    fun reorder(c: Call): Reply {
        for (e in c.array()) {
            val u = e.asJsonObject
            table(c.store)[u.i("lineID")]?.let { it["orderNumber"] = u.i("orderNumber") ?: 0 }
        }
        return ok("Order saved.")
    }
}
