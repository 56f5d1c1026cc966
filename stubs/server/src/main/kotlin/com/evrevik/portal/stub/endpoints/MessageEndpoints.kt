/*
 * Stub server (stubs/server): the endpoints of the app's network/MessageService.kt: messages
 * between users. Sending stores a copy in the recipient's Inbox (unread) and one in the sender's
 * Sent; each user has the folders Inbox, Sent, Saved and Trash (deleting outside Trash moves to
 * Trash, in Trash deletes; a bulk delete from Trash restores each to the folder it came from).
 * Folder counts: unread in Inbox, all in the others.
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*
import com.google.gson.JsonObject

private val folders = listOf("Inbox", "Sent", "Saved", "Trash")

private fun Call.mine(): List<JsonObject> = store.messages.where { it.i("_owner") == myID }

private fun Call.inFolder(folder: String?): List<JsonObject> =
    mine().filter { it.s("folder").equals(folder, ignoreCase = true) }.sortedByDescending { it.s("messDate") }

/** A message as its owner sees it: named after the other party (the recipient in Sent). */
private fun Store.messageJson(m: JsonObject): JsonObject {
    val other = users[if (m.s("folder") == "Sent") m.i("toUserID") else m.i("fromUserID")]
    return m.with("firstName" to other?.s("firstName"), "lastName" to other?.s("lastName"),
        "photoUrl" to other?.s("photoUrl")).only(Shapes.message)
}

private fun Call.folderCounts() = obj(
    "inbox" to inFolder("Inbox").count { it.b("messRead") != true }, "sent" to inFolder("Sent").size,
    "saved" to inFolder("Saved").size, "trash" to inFolder("Trash").size,
)

private fun Call.message(id: Int?): JsonObject =
    store.messages[id]?.takeIf { it.i("_owner") == myID } ?: throw Refusal(404, "Message not found.")

private fun folderOf(name: String?): String =
    folders.firstOrNull { it.equals(name?.trim(), ignoreCase = true) } ?: throw Refusal(400, "Unknown folder $name.")

/** Files a message in [folder]; going to Trash, it keeps the folder it came from for a restore. */
private fun JsonObject.fileIn(folder: String) {
    if (folder == "Trash" && s("folder") != "Trash") this["_from"] = s("folder")
    this["folder"] = folder
}

/** Deletes a message: to Trash from another folder, for good from Trash. */
private fun Call.remove(m: JsonObject) {
    if (m.s("folder") == "Trash") store.messages.remove(m.i("messID")) else m.fileIn("Trash")
}

private fun Call.list(rows: List<JsonObject>): Reply =
    paged(this, "messages", rows.map { store.messageJson(it) }, "folderCounts" to folderCounts())

fun Api.messageEndpoints() {
    get("messages/GetMessages") { c -> c.list(c.inFolder(c.q("folder"))) }

    get("messages/GetRecentMessages") { c ->
        json(obj("recentMessages" to c.inFolder("Inbox").take(5).map { c.store.messageJson(it) }))
    }

    get("messages/SearchMessages") { c ->
        val rows = c.inFolder(c.q("folder")).map { c.store.messageJson(it).with("messID" to it.i("messID")) }
        val found = search(rows, c.q("searchField"), c.q("searchValue")).mapNotNull { c.store.messages[it.i("messID")] }
        c.list(found)
    }

    get("messages/GetUserList") { c ->
        json(obj("users" to c.store.users.where { it.i("userID") != c.myID && it.b("accountLocked") != true }
            .sortedBy { c.store.userName(it.i("userID")).lowercase() }.map { c.store.userListJson(it) }))
    }

    get("messages/GetMessage/{messID}") { c ->
        val m = c.message(c.pInt("messID"))
        m["messRead"] = true
        json(obj("message" to c.store.messageJson(m), "folderCounts" to c.folderCounts()))
    }

    post("messages/Compose") { c ->
        val b = c.obj()
        val to = c.store.users[b.i("toUserID")] ?: throw Refusal(400, "Choose a recipient.", mapOf("toUserID" to "Choose a recipient."))
        requireFields(b, "subject" to "Subject", "body" to "Message")
        val date = now()
        for ((owner, folder) in listOf(to.i("userID") to "Inbox", c.myID to "Sent")) {
            c.store.messages.insert(obj("_owner" to owner, "toUserID" to to.i("userID"), "fromUserID" to c.myID,
                "messRead" to (folder == "Sent"), "messDate" to date, "folder" to folder,
                "subject" to b.s("subject")!!.trim(), "body" to b.s("body")))
        }
        ok("Message sent to ${c.store.userName(to.i("userID"))}.")
    }

    delete("messages/Delete/{messID}") { c ->
        c.remove(c.message(c.pInt("messID")))
        ok("Message deleted.")
    }

    delete("messages/EmptyTrash") { c ->
        val n = c.store.messages.removeWhere { it.i("_owner") == c.myID && it.s("folder") == "Trash" }
        ok("$n messages deleted.")
    }

    post("messages/MoveMessage") { c ->
        val b = c.obj()
        val m = c.message(b.i("messID"))
        m.fileIn(folderOf(b.s("moveFolder")))
        ok("Message moved to ${m.s("folder")}.")
    }

    post("messages/BulkMove") { c ->
        val b = c.obj()
        val folder = folderOf(b.s("moveFolder"))
        val ids = b.list("selectedMessageIds").map { it.asInt }
        ids.forEach { c.message(it).fileIn(folder) }
        ok("${ids.size} messages moved to $folder.")
    }

    post("messages/BulkDelete") { c ->
        val b = c.obj()
        val ids = b.list("selectedMessageIds").map { it.asInt }
        if (b.s("folder").equals("Trash", ignoreCase = true)) {
            ids.map { c.message(it) }.forEach { it.fileIn(it.s("_from") ?: "Inbox") }
            return@post ok("${ids.size} messages restored.")
        }
        ids.map { c.message(it) }.forEach { c.remove(it) }
        ok("${ids.size} messages deleted.")
    }

    post("messages/BulkAction") { c ->
        val b = c.obj()
        val read = when (b.s("action")) {
            "MarkRead" -> true
            "MarkUnread" -> false
            else -> return@post fail("Unknown action ${b.s("action")}.")
        }
        val ids = b.list("selectedMessageIds").map { it.asInt }
        ids.forEach { c.message(it)["messRead"] = read }
        ok("${ids.size} messages marked ${if (read) "read" else "unread"}.")
    }
}
