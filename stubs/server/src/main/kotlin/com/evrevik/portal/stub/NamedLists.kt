/*
 * Stub server (stubs/server): lists of plain names with an id (part categories, expense
 * categories, contact titles): paged, whole, searched, read, added, saved (a rename carries over
 * to the records that name it) and deleted.
 */
package com.evrevik.portal.stub

import com.google.gson.JsonObject

class NamedList(
    private val table: (Store) -> Table,
    private val shape: Shape,
    /** The list's key in replies ("categories", "titles"). */
    private val key: String,
    private val what: String,
    /** Carries a rename over to the records that name the old one. */
    private val onRename: (Store, String, String) -> Unit = { _, _, _ -> },
) {
    private fun rows(c: Call): List<JsonObject> =
        table(c.store).all().sortedBy { it.s("name")?.lowercase() }.map { it.only(shape) }

    fun paged(c: Call): Reply = paged(c, key, rows(c))
    fun whole(c: Call): Reply = whole(key, rows(c))
    fun search(c: Call): Reply = paged(c, key, search(rows(c), "name", c.q("searchValue")))

    fun get(c: Call, id: Int): Reply = table(c.store)[id]?.let { json(it.only(shape)) } ?: notFound(what)

    private fun checkName(c: Call, b: JsonObject, id: Int?): String {
        requireFields(b, "name" to "Name")
        val name = b.s("name")!!.trim()
        val idField = table(c.store).idField
        if (table(c.store).all().any { it.s("name").equals(name, ignoreCase = true) && it.i(idField) != id })
            throw Refusal(400, "$what \"$name\" already exists.", mapOf("name" to "This name is already in use."))
        return name
    }

    fun add(c: Call): Reply {
        val name = checkName(c, c.obj(), null)
        val row = table(c.store).insert(obj("name" to name))
        return ok("$what added.", row.only(shape))
    }

    fun save(c: Call): Reply {
        val b = c.obj()
        val id = b.i(table(c.store).idField)
        val row = table(c.store)[id] ?: return notFound(what)
        val name = checkName(c, b, id)
        val old = row.s("name") ?: ""
        row["name"] = name
        if (old != name) onRename(c.store, old, name)
        return ok("$what saved.")
    }

    fun delete(c: Call, id: Int): Reply =
        if (table(c.store).remove(id) != null) ok("$what deleted.") else notFound(what)
}
