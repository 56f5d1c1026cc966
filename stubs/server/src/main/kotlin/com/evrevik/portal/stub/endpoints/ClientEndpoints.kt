/*
 * Stub server (stubs/server): the endpoints of the app's network/ClientService.kt: clients
 * (listed, searched, looked up by account number, registered, added, saved, moved to the
 * employees, deleted with what belongs to them).
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*
import com.evrevik.portal.stub.AccessLevels.ADMIN
import com.evrevik.portal.stub.AccessLevels.CLIENT
import com.evrevik.portal.stub.AccessLevels.MANAGER
import com.google.gson.JsonObject

val clientFields = listOf("type", "companyName", "firstName", "lastName", "address1", "address2", "city", "state", "zip",
    "email", "notes", "flagged")

/** The clients the signed-in user sees (a client user only their own), by name. */
private fun Call.clientRows(): List<JsonObject> =
    store.clients().filter { access != CLIENT || it.s("peopleID") == me.s("parentID") }
        .sortedBy { displayName(it).lowercase() }.map { store.clientJson(it) }

/** Refuses a client form without its required fields (a business needs its name, a person theirs). */
fun checkClient(b: JsonObject) {
    requireFields(b, "type" to "Type", "address1" to "Address", "city" to "City", "state" to "State", "zip" to "Zip")
    if (b.s("type") == "Business") requireFields(b, "companyName" to "Company name")
    else requireFields(b, "firstName" to "First name", "lastName" to "Last name")
}

/** Stores a new client from a ClientsModel, with the phones it carries. */
private fun Call.newClient(b: JsonObject): JsonObject {
    checkClient(b)
    val p = JsonObject()
    for (f in clientFields) p[f] = b.s(f)?.trim()?.takeIf { it.isNotEmpty() }
    p["isEmployee"] = false
    p["dateAdded"] = today()
    store.people.insert(p)
    for (e in b.list("phones")) {
        val ph = e.asJsonObject
        if (!ph.s("phoneNumber").isNullOrBlank())
            store.clientPhones.insert(ph.only(Shapes.phone).with("parentID" to p.s("peopleID")))
    }
    return p
}

fun Api.clientEndpoints() {
    get("clients/GetClients") { c -> paged(c, "clients", c.clientRows()) }

    get("clients/SearchClients") { c ->
        paged(c, "clients", search(c.clientRows(), c.q("searchField"), c.q("searchValue"), mapOf("PeopleID" to "clientID")))
    }

    post("clients/LookupClient", anonymous = true) { c ->
        val b = c.obj()
        val client = c.store.people[b.s("clientID")]?.takeIf { it.b("isEmployee") != true }
        val namesMatch = client != null && listOf("firstName", "lastName").all { f ->
            b.s(f).isNullOrBlank() || client.s(f).isNullOrBlank() || b.s(f).equals(client.s(f), ignoreCase = true)
        }
        if (client == null || !namesMatch) fail("No client has that account number.", 404)
        else ok("Client found.", obj("clientID" to client.s("peopleID")))
    }

    put("clients/MoveClient") { c ->
        c.allow(ADMIN, MANAGER)
        val b = c.obj()
        val p = c.store.people[b.s("clientID")]?.takeIf { it.b("isEmployee") != true } ?: return@put notFound("Client")
        val toEmployee = b.b("isEmployee") ?: true
        if (toEmployee) requireFields(b, "firstName" to "First name", "lastName" to "Last name", "birthdate" to "Birthdate")
        for (f in listOf("companyName", "firstName", "lastName")) if (b.has(f)) p[f] = b.s(f)
        p["isEmployee"] = toEmployee
        p["birthdate"] = b.s("birthdate")
        ok(if (toEmployee) "Client moved to the employees." else "Client saved.")
    }

    post("clients/RegisterClient", anonymous = true) { c ->
        val p = c.newClient(c.obj())
        ok("Your account number is ${p.s("peopleID")}.", obj("clientID" to p.s("peopleID")))
    }

    post("clients/AddClient") { c ->
        c.allow(*AccessLevels.STAFF)
        val p = c.newClient(c.obj())
        ok("Client added.", obj("clientID" to p.s("peopleID")))
    }

    // Read by the registration of a user for an existing client too, before there is a token.
    get("client/GetClient/{clientID}", anonymous = true) { c ->
        // Employees too: a user is added under an employee through the same screen (createUser).
        c.store.people[c.p("clientID")]?.let { json(c.store.clientJson(it)) }
            ?: notFound("Client")
    }

    put("client/SaveClient") { c ->
        val b = c.obj()
        val p = c.store.people[b.s("clientID")]?.takeIf { it.b("isEmployee") != true } ?: return@put notFound("Client")
        if (c.access == CLIENT && p.s("peopleID") != c.me.s("parentID")) return@put fail("You can only change your own account.", 403)
        checkClient(b)
        for (f in clientFields) p[f] = b.s(f)?.trim()?.takeIf { it.isNotEmpty() }
        ok("Client saved.")
    }

    delete("client/DeleteClient/{clientID}") { c ->
        c.allow(ADMIN, MANAGER)
        val id = c.p("clientID")
        val s = c.store
        s.people[id]?.takeIf { it.b("isEmployee") != true } ?: return@delete notFound("Client")
        s.people.remove(id)
        s.locations.removeWhere { it.s("parentID") == id }
        s.clientPhones.removeWhere { it.s("parentID") == id }
        s.clientNotes.removeWhere { it.s("parentID") == id }
        s.contacts.where { it.s("parentID") == id }.forEach { ct ->
            s.contactEmails.removeWhere { it.i("parentID") == ct.i("contactID") }
            s.contactPhones.removeWhere { it.s("parentID") == ct.s("contactID") }
            s.contacts.remove(ct.i("contactID"))
        }
        s.removeAttachments("client", id)
        s.users.removeWhere { it.s("parentID") == id }
        ok("Client deleted.")
    }
}
