/*
 * Stub server (stubs/server): the endpoints of the app's network/ItemService.kt: the items line
 * items are made of (name, description, price, taxable).
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*
import com.google.gson.JsonObject

private fun Call.items(): List<JsonObject> = store.items.all().sortedBy { it.s("name")?.lowercase() }.map { it.only(Shapes.item) }

private fun Call.checkItem(b: JsonObject) {
    requireFields(b, "name" to "Name", "description" to "Description")
    if (store.items.all().any { it.s("name").equals(b.s("name")!!.trim(), ignoreCase = true) && it.i("itemID") != b.i("itemID") })
        throw Refusal(400, "An item with this name already exists.", mapOf("name" to "This name is already in use."))
    if ((b.d("price") ?: 0.0) < 0) throw Refusal(400, "The price can't be negative.", mapOf("price" to "The price can't be negative."))
}

fun Api.itemEndpoints() {
    get("items/GetItems") { c -> paged(c, "items", c.items()) }
    get("items/GetNonPagedItems") { c -> whole("items", c.items()) }
    get("items/SearchItems") { c -> paged(c, "items", search(c.items(), null, c.q("searchValue"))) }
    get("items/GetItem/{itemID}") { c -> c.store.items[c.pInt("itemID")]?.let { json(it.only(Shapes.item)) } ?: notFound("Item") }

    post("items/SaveItem") { c ->
        val b = c.obj()
        val item = c.store.items[b.i("itemID")] ?: return@post notFound("Item")
        c.checkItem(b)
        item.merge(b.only(Shapes.item), "itemID")
        ok("Item saved.")
    }

    post("items/AddItem") { c ->
        val b = c.obj()
        c.checkItem(b.with("itemID" to null))
        ok("Item added.", c.store.items.insert(b.only(Shapes.item)))
    }

    delete("items/DeleteItem/{itemID}") { c ->
        if (c.store.items.remove(c.pInt("itemID")) != null) ok("Item deleted.") else notFound("Item")
    }
}
