/*
 * Stub server (stubs/server): the technicians of a work order or a quote: every Tech user with
 * whether they are assigned, assigned and unassigned. Techs see the work orders and quotes they
 * are assigned to (Records.kt).
 */
package com.evrevik.portal.stub

class TechBox(
    /** Sources.WORK_ORDER or Sources.QUOTE. */
    private val source: String,
    private val parents: (Store) -> Table,
) {
    fun list(c: Call, parentID: Int): Reply {
        if (parents(c.store)[parentID] == null) return notFound("Record")
        val assigned = c.store.techs.where { it.s("source") == source && it.i("parentID") == parentID }
        val list = c.store.users.where { it.s("accessLevel") == AccessLevels.TECH }.map { u ->
            val a = assigned.firstOrNull { it.i("userID") == u.i("userID") }
            obj("techListID" to (a?.i("techListID") ?: 0), "parentID" to parentID, "userID" to u.i("userID"),
                "firstName" to u.s("firstName"), "lastName" to u.s("lastName"), "assigned" to (a != null))
        }
        return json(obj("techList" to list))
    }

    /** AssignTechRequest: assigns (or unassigns) the techs techIds to parentID. */
    fun assign(c: Call, on: Boolean): Reply {
        c.allow(AccessLevels.ADMIN, AccessLevels.MANAGER)
        val b = c.obj()
        val parentID = b.i("parentID") ?: -1
        if (parents(c.store)[parentID] == null) return notFound("Record")
        val ids = b.list("techIds").map { it.asInt }
        if (ids.isEmpty()) return fail("Choose at least one tech.")
        var n = 0
        for (id in ids) {
            if (c.store.users[id]?.s("accessLevel") != AccessLevels.TECH) return fail("User $id is not a tech.")
            val has = c.store.techs.where { it.s("source") == source && it.i("parentID") == parentID && it.i("userID") == id }
            if (on && has.isEmpty()) { c.store.techs.insert(obj("source" to source, "parentID" to parentID, "userID" to id)); n++ }
            if (!on && has.isNotEmpty()) { has.forEach { c.store.techs.remove(it.i("techListID")) }; n++ }
        }
        return ok(if (on) "$n techs assigned." else "$n techs unassigned.")
    }
}
