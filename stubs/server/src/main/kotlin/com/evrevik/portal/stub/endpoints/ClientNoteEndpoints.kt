/*
 * Stub server (stubs/server): the endpoints of the app's network/ClientNoteService.kt: a client's
 * notes.
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*

private val clientNotes = NoteBox({ it.clientNotes }, Shapes.clientNote) { s, id -> s.people[id] != null }

fun Api.clientNoteEndpoints() {
    get("client/GetNotes/{clientID}") { c -> clientNotes.list(c, c.p("clientID")) }
    get("client/SearchNotes/{clientID}") { c -> clientNotes.search(c, c.p("clientID")) }
    get("client/GetNote/{noteID}") { c -> clientNotes.get(c, c.pInt("noteID")) }
    post("client/AddNote") { c -> clientNotes.add(c) }
    put("client/SaveNote") { c -> clientNotes.save(c) }
    post("client/DeleteNote/{noteID}") { c -> clientNotes.delete(c, c.pInt("noteID")) }
}
