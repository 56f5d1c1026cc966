/*
 * Stub server (stubs/server): the endpoints of the app's network/ClientUserService.kt: the users
 * (portal logins) of a client: listed, searched, locked, unlocked, reset (a temporary password is
 * mailed), read, saved and deleted.
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*
import com.google.gson.JsonObject

private fun Call.clientUsers(clientID: String): List<JsonObject> =
    store.users.where { it.s("parentID") == clientID }.map { userJson(it) }

fun Api.clientUserEndpoints() {
    get("client/GetUsers/{clientID}") { c -> paged(c, "users", c.clientUsers(c.p("clientID"))) }

    get("client/SearchUsers/{clientID}") { c ->
        paged(c, "users", search(c.clientUsers(c.p("clientID")), c.q("searchField"), c.q("searchValue")))
    }

    post("client/Lock") { c -> c.lockUser(true) }
    post("client/Unlock") { c -> c.lockUser(false) }
    post("client/Reset") { c -> c.resetUser() }

    get("client/GetUser/{id}") { c -> c.store.users[c.pInt("id")]?.let { json(userJson(it)) } ?: notFound("User") }

    post("client/SaveUser") { c -> c.saveUser() }

    delete("client/DeleteUser/{id}") { c -> c.deleteUser(c.pInt("id")) }
}
