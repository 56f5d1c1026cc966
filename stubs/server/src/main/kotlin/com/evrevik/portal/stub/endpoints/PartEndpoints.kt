/*
 * Stub server (stubs/server): the endpoints of the app's network/PartService.kt: parts, each in a
 * part category (by the category's name), listed whole, by category and searched.
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*
import com.google.gson.JsonObject

private fun Call.parts(category: String? = null): List<JsonObject> =
    store.parts.where { category == null || it.s("category").equals(category, ignoreCase = true) }
        .sortedBy { it.s("name")?.lowercase() }.map { it.only(Shapes.part) }

private fun Call.checkPart(b: JsonObject) {
    requireFields(b, "name" to "Name", "description" to "Description", "category" to "Category")
    if (store.categories.all().none { it.s("name").equals(b.s("category")!!.trim(), ignoreCase = true) })
        throw Refusal(400, "Choose one of the part categories.", mapOf("category" to "Choose one of the part categories."))
    if (b.d("price") == null || b.d("price")!! < 0) throw Refusal(400, "Enter a price.", mapOf("price" to "Enter a price."))
}

fun Api.partEndpoints() {
    get("parts/GetParts") { c -> paged(c, "parts", c.parts()) }
    get("parts/GetPartsByCategory/{category}") { c -> paged(c, "parts", c.parts(c.p("category"))) }
    get("parts/GetNonPagedPartsByCategory/{category}") { c -> whole("parts", c.parts(c.p("category"))) }
    get("parts/SearchParts") { c -> paged(c, "parts", search(c.parts(), null, c.q("searchValue"))) }
    get("parts/SearchPartsByCategory/{category}") { c -> paged(c, "parts", search(c.parts(c.p("category")), null, c.q("searchValue"))) }
    get("parts/GetPart/{partID}") { c -> c.store.parts[c.pInt("partID")]?.let { json(it.only(Shapes.part)) } ?: notFound("Part") }

    post("parts/SavePart") { c ->
        val b = c.obj()
        val part = c.store.parts[b.i("partID")] ?: return@post notFound("Part")
        c.checkPart(b)
        part.merge(b.only(Shapes.part), "partID")
        ok("Part saved.")
    }

    post("parts/AddPart") { c ->
        val b = c.obj()
        c.checkPart(b)
        ok("Part added.", c.store.parts.insert(b.only(Shapes.part)))
    }

    delete("parts/DeletePart/{partID}") { c ->
        if (c.store.parts.remove(c.pInt("partID")) != null) ok("Part deleted.") else notFound("Part")
    }
}
