/*
 * Stub server (stubs/server): the endpoints of the app's network/LogService.kt: the server's log
 * (one line per request served, and the mails it sent), read and cleared by administrators.
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*
import com.evrevik.portal.stub.AccessLevels.ADMIN

fun Api.logEndpoints() {
    get("log/GetLogContent") { c ->
        c.allow(ADMIN)
        val lines = c.store.log
        json(obj("success" to true, "content" to lines.joinToString("\n"),
            "message" to if (lines.isEmpty()) "The log is empty." else "${lines.size} lines."))
    }

    delete("log/DeleteLogFile") { c ->
        c.allow(ADMIN)
        c.store.log.clear()
        ok("Log deleted.")
    }
}
