/*
 * Stub server (stubs/server): the endpoints of the app's network/QuoteNoteService.kt: a quote's
 * notes (see Notes.kt).
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*

private val quoteNotes = NoteBox({ it.quoteNotes }, Shapes.note) { s, id -> s.quotes[id] != null }

fun Api.quoteNoteEndpoints() {
    get("quotes/GetNotes/{quoteID}") { c -> quoteNotes.list(c, c.p("quoteID")) }
    get("quotes/SearchNotes/{quoteID}") { c -> quoteNotes.search(c, c.p("quoteID")) }
    get("quotes/GetNote/{noteID}") { c -> quoteNotes.get(c, c.pInt("noteID")) }
    put("quotes/SaveNote") { c -> quoteNotes.save(c) }
    post("quotes/AddNote") { c -> quoteNotes.add(c) }
    post("quotes/DeleteNote/{noteID}") { c -> quoteNotes.delete(c, c.pInt("noteID")) }
}
