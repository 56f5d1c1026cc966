/*
 * Stub server (stubs/server): the endpoints of the app's network/ClientPhoneService.kt: the phone
 * numbers of a client (or an employee: both are people).
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*
import com.google.gson.JsonObject

/** Refuses a phone without a type and a number (and a name, for a custom type). */
fun checkPhone(b: JsonObject) {
    requireFields(b, "phoneName" to "Phone type", "phoneNumber" to "Phone number")
    if (b.s("phoneName") == "Custom") requireFields(b, "customName" to "Custom name")
    if (b.s("phoneNumber")!!.count { it.isDigit() } < 7)
        throw Refusal(400, "Enter a valid phone number.", mapOf("phoneNumber" to "Enter a valid phone number."))
}

fun Api.clientPhoneEndpoints() {
    get("client/GetPhones/{clientID}") { c -> whole("phones", c.store.phonesOf(c.p("clientID"))) }

    get("client/GetPhone/{phoneID}") { c ->
        c.store.clientPhones[c.pInt("phoneID")]?.let { json(it.only(Shapes.phone)) } ?: notFound("Phone")
    }

    post("client/AddPhone") { c ->
        val b = c.obj()
        c.store.people[b.s("parentID")] ?: return@post notFound("Client")
        checkPhone(b)
        ok("Phone added.", c.store.clientPhones.insert(b.only(Shapes.phone)).only(Shapes.phone))
    }

    put("client/SavePhone") { c ->
        val b = c.obj()
        val ph = c.store.clientPhones[b.i("phoneID")] ?: return@put notFound("Phone")
        checkPhone(b)
        ph.merge(b.only(Shapes.phone), "phoneID", "parentID")
        ok("Phone saved.")
    }

    delete("client/DeletePhone/{phoneID}") { c ->
        if (c.store.clientPhones.remove(c.pInt("phoneID")) != null) ok("Phone deleted.") else notFound("Phone")
    }
}
