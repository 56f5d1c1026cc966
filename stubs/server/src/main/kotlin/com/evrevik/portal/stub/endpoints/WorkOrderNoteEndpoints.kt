/*
 * Stub server (stubs/server): the endpoints of the app's network/WorkOrderNoteService.kt: a work
 * order's notes (see Notes.kt).
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*

private val woNotes = NoteBox({ it.workOrderNotes }, Shapes.note) { s, id -> s.workOrders[id] != null }

fun Api.workOrderNoteEndpoints() {
    get("workorders/GetNotes/{woID}") { c -> woNotes.list(c, c.p("woID")) }
    post("workorders/AddNote") { c -> woNotes.add(c) }
    put("workorders/SaveNote") { c -> woNotes.save(c) }
    get("workorders/GetNote/{noteID}") { c -> woNotes.get(c, c.pInt("noteID")) }
    post("workorders/DeleteNote/{noteID}") { c -> woNotes.delete(c, c.pInt("noteID")) }
    get("workorders/SearchNotes/{woID}") { c -> woNotes.search(c, c.p("woID")) }
}
