/*
 * Stub server (stubs/server): the endpoints of the app's network/ProfileService.kt: the signed-in
 * user's name and birthdate, and the address of the client or employee they belong to.
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*

fun Api.profileEndpoints() {
    post("profile/SaveAccount") { c ->
        val b = c.obj()
        requireFields(b, "firstName" to "First name", "lastName" to "Last name")
        c.me["firstName"] = b.s("firstName")!!.trim()
        c.me["lastName"] = b.s("lastName")!!.trim()
        // Only an employee has a birthdate; a client user's form hides it and sends it empty.
        c.store.people[c.me.s("parentID")]?.takeIf { it.b("isEmployee") == true }?.let { p ->
            if (b.has("birthdate")) p["birthdate"] = b.s("birthdate")
        }
        ok("Account saved.")
    }

    get("profile/GetAddress") { c ->
        val p = c.store.people[c.me.s("parentID")] ?: return@get notFound("Address")
        json(obj("peopleID" to p.s("peopleID"), "address1" to (p.s("address1") ?: ""), "address2" to p.s("address2"),
            "city" to (p.s("city") ?: ""), "state" to (p.s("state") ?: ""), "zip" to (p.s("zip") ?: "")))
    }

    post("profile/SaveAddress") { c ->
        val b = c.obj()
        requireFields(b, "address1" to "Address", "city" to "City", "state" to "State", "zip" to "Zip")
        val p = c.store.people[c.me.s("parentID")] ?: return@post notFound("Address")
        for (f in listOf("address1", "address2", "city", "state", "zip")) p[f] = b.s(f)
        ok("Address saved.")
    }

    get("profile/GetAccountUser") { c ->
        json(obj("userID" to c.myID, "firstName" to c.me.s("firstName"), "lastName" to c.me.s("lastName"),
            "birthdate" to c.store.people[c.me.s("parentID")]?.s("birthdate")))
    }
}
