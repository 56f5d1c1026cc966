/*
 * Stub server (stubs/server): the endpoints of the app's network/ClientLocationService.kt: a
 * client's locations (the addresses work orders and quotes are made for).
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*
import com.google.gson.JsonObject

private fun Call.locations(clientID: String): List<JsonObject> =
    store.locations.where { it.s("parentID") == clientID }.sortedBy { it.i("locationID") }.map { it.only(Shapes.location) }

private fun checkLocation(b: JsonObject) {
    requireFields(b, "address1" to "Address", "city" to "City", "state" to "State", "zip" to "Zip")
    if (b.s("type") == "Business") requireFields(b, "companyName" to "Company name")
}

fun Api.clientLocationEndpoints() {
    get("client/GetLocations/{clientID}") { c -> paged(c, "locations", c.locations(c.p("clientID"))) }

    get("client/SearchLocations/{clientID}") { c ->
        paged(c, "locations", search(c.locations(c.p("clientID")), c.q("searchField"), c.q("searchValue")))
    }

    get("client/GetLocation/{locationID}") { c ->
        c.store.locations[c.pInt("locationID")]?.let { json(it.only(Shapes.location)) } ?: notFound("Location")
    }

    post("client/AddLocation") { c ->
        val b = c.obj()
        c.store.people[b.s("parentID")] ?: return@post notFound("Client")
        checkLocation(b)
        val loc = c.store.locations.insert(b.only(Shapes.location).with("type" to (b.s("type")?.takeIf { it.isNotBlank() } ?: "Business")))
        ok("Location added.", loc.only(Shapes.location))
    }

    post("client/SaveLocation") { c ->
        val b = c.obj()
        val loc = c.store.locations[b.i("locationID")] ?: return@post notFound("Location")
        checkLocation(b)
        loc.merge(b.only(Shapes.location), "locationID", "parentID")
        ok("Location saved.")
    }

    delete("client/DeleteLocation/{locationID}") { c ->
        if (c.store.locations.remove(c.pInt("locationID")) != null) ok("Location deleted.") else notFound("Location")
    }
}
