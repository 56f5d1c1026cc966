/*
 * Stub server (stubs/server): notes of a work order, a quote or a client: listed newest first and
 * searched (only those of a security level the signed-in user may see), read, added (dated today,
 * by the signed-in user), saved and deleted.
 */
package com.evrevik.portal.stub

import com.google.gson.JsonObject

val securityLevels = listOf("All", "Shop Only", "Admin")

/** The security level given ("All" when blank), refused when unknown or not for the signed-in user's access level. */
fun Call.securityLevel(given: String?): String {
    val s = given?.trim()?.takeIf { it.isNotEmpty() } ?: "All"
    if (s !in securityLevels) throw Refusal(400, "Unknown security level $s.", mapOf("security" to "Unknown security level."))
    if (!canSee(s)) throw Refusal(403, "You can't use the security level $s.")
    return s
}

class NoteBox(
    private val table: (Store) -> Table,
    private val shape: Shape,
    /** Whether the work order, quote or client a note is added to exists. */
    private val parentExists: (Store, String) -> Boolean,
) {
    private fun rows(c: Call, parentID: String): List<JsonObject> =
        table(c.store).where { it.s("parentID") == parentID && c.canSee(it.s("security")) }
            .newestFirst("noteID").map { it.only(shape) }

    fun list(c: Call, parentID: String): Reply = paged(c, "notes", rows(c, parentID))

    fun search(c: Call, parentID: String): Reply =
        paged(c, "notes", search(rows(c, parentID), c.q("searchField"), c.q("searchValue")))

    private fun note(c: Call, id: Int): JsonObject {
        val n = table(c.store)[id] ?: throw Refusal(404, "Note not found.")
        if (!c.canSee(n.s("security"))) throw Refusal(403, "This note is not for your access level.")
        return n
    }

    fun get(c: Call, id: Int): Reply = json(note(c, id).only(shape))

    fun add(c: Call): Reply {
        val b = c.obj()
        requireFields(b, "title" to "Title", "body" to "Note")
        val parent = b.s("parentID")?.trim().orEmpty()
        if (!parentExists(c.store, parent)) return notFound("Parent record")
        val n = table(c.store).insert(b.deepCopy().with(
            "dateAdded" to today(), "security" to c.securityLevel(b.s("security")),
            "author" to (b.s("author")?.takeIf { it.isNotBlank() } ?: c.store.userName(c.myID)),
        ))
        return ok("Note added.", n.only(shape))
    }

    fun save(c: Call): Reply {
        val b = c.obj()
        val n = note(c, b.i("noteID") ?: -1)
        requireFields(b, "title" to "Title", "body" to "Note")
        n["title"] = b.s("title")
        n["body"] = b.s("body")
        n["security"] = c.securityLevel(b.s("security"))
        return ok("Note saved.")
    }

    fun delete(c: Call, id: Int): Reply {
        note(c, id)
        table(c.store).remove(id)
        return ok("Note deleted.")
    }
}
