/*
 * Stub server (stubs/server): the endpoints of the app's network/ContactTitleService.kt: contact
 * titles (a rename carries over to the contacts with that title).
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*

private val titles = NamedList({ it.titles }, Shapes.title, "titles", "Title") { s, old, new ->
    s.contacts.where { it.s("title") == old }.forEach { it["title"] = new }
}

fun Api.contactTitleEndpoints() {
    get("titles/GetTitles") { c -> titles.paged(c) }
    get("titles/SearchTitles") { c -> titles.search(c) }
    get("titles/GetTitle/{titleID}") { c -> titles.get(c, c.pInt("titleID")) }
    post("titles/AddTitle") { c -> titles.add(c) }
    post("titles/SaveTitle") { c -> titles.save(c) }
    delete("titles/DeleteTitle/{titleID}") { c -> titles.delete(c, c.pInt("titleID")) }
}
