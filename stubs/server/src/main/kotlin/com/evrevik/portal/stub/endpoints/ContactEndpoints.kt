/*
 * Stub server (stubs/server): the endpoints of the app's network/ContactService.kt: a client's
 * contacts with their e-mail addresses and phone numbers. There is no add call: saving a contact
 * whose contactID is 0 adds it (with the e-mails and phones it carries).
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*
import com.google.gson.JsonObject

private fun Store.contactJson(ct: JsonObject): JsonObject = ct.with(
    "phones" to contactPhones.where { it.s("parentID") == ct.s("contactID") }.map { it.only(Shapes.phone) },
    "emails" to contactEmails.where { it.i("parentID") == ct.i("contactID") }.map { it.only(Shapes.contactEmail) },
    "titles" to null,
).only(Shapes.contact)

private fun Call.contacts(clientID: String): List<JsonObject> =
    store.contacts.where { it.s("parentID") == clientID }
        .sortedBy { "${it.s("lastName")} ${it.s("firstName")}".lowercase() }.map { store.contactJson(it) }

private fun checkEmail(b: JsonObject) {
    requireFields(b, "address" to "Email address")
    if (!emailPattern.matches(b.s("address")!!.trim()))
        throw Refusal(400, "Enter a valid email address.", mapOf("address" to "Enter a valid email address."))
}

fun Api.contactEndpoints() {
    get("contacts/GetContacts/{clientID}") { c -> paged(c, "contacts", c.contacts(c.p("clientID"))) }

    get("contacts/SearchContacts/{clientID}") { c ->
        paged(c, "contacts", search(c.contacts(c.p("clientID")), null, c.q("searchValue")))
    }

    get("contacts/GetContact/{contactID}") { c ->
        c.store.contacts[c.pInt("contactID")]?.let { json(c.store.contactJson(it)) } ?: notFound("Contact")
    }

    put("contacts/SaveContact") { c ->
        val b = c.obj()
        requireFields(b, "firstName" to "First name", "lastName" to "Last name")
        val id = b.i("contactID") ?: 0
        if (id == 0) {
            c.store.people[b.s("parentID")] ?: return@put notFound("Client")
            val ct = c.store.contacts.insert(obj("parentID" to b.s("parentID"), "firstName" to b.s("firstName")!!.trim(),
                "lastName" to b.s("lastName")!!.trim(), "title" to (b.s("title") ?: "")))
            for (e in b.list("emails")) e.asJsonObject.takeIf { !it.s("address").isNullOrBlank() }?.let {
                c.store.contactEmails.insert(it.only(Shapes.contactEmail).with("parentID" to ct.i("contactID")))
            }
            for (e in b.list("phones")) e.asJsonObject.takeIf { !it.s("phoneNumber").isNullOrBlank() }?.let {
                c.store.contactPhones.insert(it.only(Shapes.phone).with("parentID" to ct.i("contactID").toString()))
            }
            return@put ok("Contact added.", c.store.contactJson(ct))
        }
        val ct = c.store.contacts[id] ?: return@put notFound("Contact")
        ct["firstName"] = b.s("firstName")!!.trim()
        ct["lastName"] = b.s("lastName")!!.trim()
        ct["title"] = b.s("title") ?: ""
        ok("Contact saved.")
    }

    put("contacts/SaveEmail") { c ->
        val b = c.obj()
        val e = c.store.contactEmails[b.i("emailID")] ?: return@put notFound("Email")
        checkEmail(b)
        e["name"] = b.s("name") ?: ""
        e["address"] = b.s("address")!!.trim()
        ok("Email saved.")
    }

    put("contacts/SavePhone") { c ->
        val b = c.obj()
        val ph = c.store.contactPhones[b.i("phoneID")] ?: return@put notFound("Phone")
        checkPhone(b)
        ph.merge(b.only(Shapes.phone), "phoneID", "parentID")
        ok("Phone saved.")
    }

    post("contacts/AddEmail") { c ->
        val b = c.obj()
        c.store.contacts[b.i("parentID")] ?: return@post notFound("Contact")
        checkEmail(b)
        ok("Email added.", c.store.contactEmails.insert(b.only(Shapes.contactEmail)))
    }

    post("contacts/AddPhone") { c ->
        val b = c.obj()
        c.store.contacts[b.s("parentID")] ?: return@post notFound("Contact")
        checkPhone(b)
        ok("Phone added.", c.store.contactPhones.insert(b.only(Shapes.phone)))
    }

    delete("contacts/DeleteContact/{contactID}") { c ->
        val id = c.pInt("contactID")
        c.store.contacts.remove(id) ?: return@delete notFound("Contact")
        c.store.contactEmails.removeWhere { it.i("parentID") == id }
        c.store.contactPhones.removeWhere { it.s("parentID") == id.toString() }
        ok("Contact deleted.")
    }

    delete("contacts/DeleteEmail/{emailID}") { c ->
        if (c.store.contactEmails.remove(c.pInt("emailID")) != null) ok("Email deleted.") else notFound("Email")
    }

    delete("contacts/DeletePhone/{phoneID}") { c ->
        if (c.store.contactPhones.remove(c.pInt("phoneID")) != null) ok("Phone deleted.") else notFound("Phone")
    }
}
