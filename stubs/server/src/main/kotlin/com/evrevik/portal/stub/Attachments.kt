/*
 * Stub server (stubs/server): the attachments file browser of a work order, quote, client or
 * employee: folders and files under a path, each with a security level ("All", "Shop Only",
 * "Admin"; users see what their access level may). Files are uploaded, downloaded, renamed and
 * deleted; folders created, renamed and deleted with what they hold; security changes carry down
 * a folder.
 */
package com.evrevik.portal.stub

import com.google.gson.JsonObject

/** Removes the attachments of a record of [area] ("workorders", "quotes", "client", "employees") with their files. */
fun Store.removeAttachments(area: String, parentID: String?) =
    attachments.where { it.s("_area") == area && it.s("parentID") == parentID }.forEach {
        removeFile(it.s("_fileKey")); attachments.remove(it.i("attachmentID"))
    }

class AttachmentBox(
    /** The owner kind ("workorders", "quotes", "client", "employees"). */
    private val area: String,
    /** Whether the owning record exists. */
    private val parentExists: (Store, String) -> Boolean,
) {
    /** A folder path without empty, "." or ".." segments. */
    private fun norm(path: String?): String =
        path.orEmpty().replace('\\', '/').split('/').filter { it.isNotBlank() && it != "." && it != ".." }.joinToString("/")

    private fun join(dir: String, name: String) = if (dir.isEmpty()) name else "$dir/$name"

    private fun all(c: Call, parentID: String): List<JsonObject> =
        c.store.attachments.where { it.s("_area") == area && it.s("parentID") == parentID }

    private fun inFolder(c: Call, parentID: String, dir: String) = all(c, parentID).filter { it.s("subdirectory") == dir }

    private fun folder(c: Call, parentID: String, path: String): JsonObject? =
        all(c, parentID).firstOrNull { it.s("kind") == "folder" && join(it.s("subdirectory") ?: "", it.s("name") ?: "") == path }

    /** Refuses a path whose folders (any of them) don't exist or aren't for the user's access level. */
    private fun checkPath(c: Call, parentID: String, path: String) {
        var p = path
        while (p.isNotEmpty()) {
            val f = folder(c, parentID, p) ?: throw Refusal(404, "Folder $p not found.")
            if (!c.canSee(f.s("security"))) throw Refusal(403, "This folder is not for your access level.")
            p = p.substringBeforeLast('/', "")
        }
    }

    private fun fileUrl(c: Call, r: JsonObject) = c.store.file(r.s("_fileKey"))?.let { c.store.fileUrl(it) } ?: ""

    /** FileBrowserViewModel of a folder ("" for the top). */
    fun list(c: Call, parentID: String, subdirectory: String?): Reply {
        val dir = norm(subdirectory)
        if (!parentExists(c.store, parentID)) return notFound("Record")
        checkPath(c, parentID, dir)
        val here = inFolder(c, parentID, dir).filter { c.canSee(it.s("security")) }.sortedBy { it.s("name")?.lowercase() }
        return json(obj(
            "parentID" to parentID, "subdirectory" to dir,
            "directories" to here.filter { it.s("kind") == "folder" }.map {
                obj("id" to it.i("attachmentID"), "name" to it.s("name"), "security" to it.s("security"))
            },
            "files" to here.filter { it.s("kind") == "file" }.map {
                obj("id" to it.i("attachmentID"), "name" to it.s("name"), "url" to fileUrl(c, it),
                    "size" to (it.get("size")?.asLong ?: 0L), "security" to it.s("security"))
            },
            "currentPath" to if (dir.isEmpty()) "/" else "/$dir",
        ))
    }

    /** UploadAttachmentResponse. The owner's id comes as the text part [idPart]. */
    fun upload(c: Call, idPart: String): Reply {
        val parentID = c.part(idPart)?.trim().orEmpty()
        if (!parentExists(c.store, parentID)) return notFound("Record")
        val dir = norm(c.part("subdirectory"))
        checkPath(c, parentID, dir)
        val security = c.securityLevel(c.part("security"))
        val f = c.file() ?: return fail("Choose a file to upload.")
        val stored = c.store.putFile(f.filename ?: "file", f.contentType, f.bytes)
        val same = inFolder(c, parentID, dir).firstOrNull { it.s("kind") == "file" && it.s("name") == stored.name }
        if (same != null) {
            c.store.removeFile(same.s("_fileKey"))
            same["_fileKey"] = stored.key
            same["size"] = f.bytes.size
            same["security"] = security
        } else {
            c.store.attachments.insert(obj("_area" to area, "parentID" to parentID, "kind" to "file", "name" to stored.name,
                "subdirectory" to dir, "security" to security, "size" to f.bytes.size, "_fileKey" to stored.key,
                "dateAdded" to now(), "addedBy" to c.store.userName(c.myID)))
        }
        return json(obj("success" to true, "message" to "${stored.name} uploaded.", "security" to security,
            "attachmentUrl" to c.store.fileUrl(stored)))
    }

    fun download(c: Call, parentID: String, subdirectory: String?, fileName: String?): Reply {
        val dir = norm(subdirectory)
        checkPath(c, parentID, dir)
        val r = inFolder(c, parentID, dir).firstOrNull { it.s("kind") == "file" && it.s("name") == fileName }
            ?.takeIf { c.canSee(it.s("security")) } ?: return notFound("File")
        val f = c.store.file(r.s("_fileKey")) ?: return notFound("File")
        return download(f.bytes, f.contentType, f.name)
    }

    private fun removeTree(c: Call, folder: JsonObject) {
        val path = join(folder.s("subdirectory") ?: "", folder.s("name") ?: "")
        val parentID = folder.s("parentID") ?: ""
        all(c, parentID).filter { val d = it.s("subdirectory") ?: ""; d == path || d.startsWith("$path/") }.forEach { remove(c, it) }
        remove(c, folder)
    }

    private fun remove(c: Call, r: JsonObject) {
        c.store.removeFile(r.s("_fileKey"))
        c.store.attachments.remove(r.i("attachmentID"))
    }

    private fun item(c: Call, parentID: String, id: Int?): JsonObject? =
        c.store.attachments[id]?.takeIf { it.s("_area") == area && it.s("parentID") == parentID }

    fun deleteFile(c: Call, attachmentID: Int?, parentID: String, fileName: String?, subdirectory: String?): Reply {
        val dir = norm(subdirectory)
        val r = item(c, parentID, attachmentID)?.takeIf { it.s("kind") == "file" }
            ?: inFolder(c, parentID, dir).firstOrNull { it.s("kind") == "file" && it.s("name") == fileName }
            ?: return notFound("File")
        if (!c.canSee(r.s("security"))) return fail("This file is not for your access level.", 403)
        remove(c, r)
        return ok("${r.s("name")} deleted.")
    }

    fun deleteFolder(c: Call, parentID: String, folderName: String?, subdirectory: String?): Reply {
        val f = folder(c, parentID, join(norm(subdirectory), norm(folderName))) ?: return notFound("Folder")
        if (!c.canSee(f.s("security"))) return fail("This folder is not for your access level.", 403)
        removeTree(c, f)
        return ok("Folder ${f.s("name")} deleted.")
    }

    /** DeleteSelectedAttachmentsRequest: files by id and folders by name, in one folder. */
    fun deleteSelected(c: Call): Reply {
        val b = c.obj()
        val parentID = b.s("parentID")?.trim().orEmpty()
        val dir = norm(b.s("subdirectory"))
        var n = 0
        for (id in b.list("selectedFileIDs").map { it.asInt }) {
            item(c, parentID, id)?.takeIf { c.canSee(it.s("security")) }?.let { if (it.s("kind") == "folder") removeTree(c, it) else remove(c, it); n++ }
        }
        for (name in b.list("selectedFolders").map { it.asString }) {
            folder(c, parentID, join(dir, norm(name)))?.takeIf { c.canSee(it.s("security")) }?.let { removeTree(c, it); n++ }
        }
        return if (n > 0) ok("$n items deleted.") else fail("Nothing was selected.")
    }

    /** CreateFolderRequest: CreateFolderResponse. */
    fun createFolder(c: Call): Reply {
        val b = c.obj()
        val parentID = b.s("parentID")?.trim().orEmpty()
        if (!parentExists(c.store, parentID)) return notFound("Record")
        val dir = norm(b.s("subdirectory"))
        checkPath(c, parentID, dir)
        val name = norm(b.s("folderName"))
        if (name.isEmpty() || "/" in name) return json(obj("success" to false, "message" to "Enter a folder name."), 400)
        if (inFolder(c, parentID, dir).any { it.s("name").equals(name, ignoreCase = true) })
            return json(obj("success" to false, "message" to "A folder or file named $name already exists here."), 400)
        c.store.attachments.insert(obj("_area" to area, "parentID" to parentID, "kind" to "folder", "name" to name,
            "subdirectory" to dir, "security" to c.securityLevel(b.s("security")), "dateAdded" to now()))
        return json(obj("success" to true, "message" to "Folder $name created."))
    }

    /** RenameFolderRequest and RenameFileRequest. A file keeps its extension when the new name has none. */
    fun rename(c: Call, kind: String): Reply {
        val b = c.obj()
        val parentID = b.s("parentID")?.trim().orEmpty()
        val dir = norm(b.s("subdirectory"))
        val old = b.s(if (kind == "folder") "oldFolderName" else "oldFileName")
        var new = norm(b.s(if (kind == "folder") "newFolderName" else "newFileName"))
        val r = item(c, parentID, b.i("attachmentID"))?.takeIf { it.s("kind") == kind }
            ?: inFolder(c, parentID, dir).firstOrNull { it.s("kind") == kind && it.s("name") == old }
            ?: return notFound(if (kind == "folder") "Folder" else "File")
        if (!c.canSee(r.s("security"))) return fail("This is not for your access level.", 403)
        if (kind == "file" && '.' !in new && '.' in (r.s("name") ?: "")) new += "." + r.s("name")!!.substringAfterLast('.')
        if (new.isEmpty() || "/" in new) return fail("Enter a new name.")
        val where = r.s("subdirectory") ?: ""
        if (inFolder(c, parentID, where).any { it !== r && it.s("name").equals(new, ignoreCase = true) })
            return fail("$new already exists here.")
        if (kind == "folder") {
            val from = join(where, r.s("name") ?: "")
            val to = join(where, new)
            all(c, parentID).forEach {
                val d = it.s("subdirectory") ?: ""
                if (d == from || d.startsWith("$from/")) it["subdirectory"] = to + d.removePrefix(from)
            }
        } else {
            c.store.file(r.s("_fileKey"))?.let { f ->
                r["_fileKey"] = c.store.putFile(new, f.contentType, f.bytes).key
                c.store.removeFile(f.key)
            }
        }
        r["name"] = new
        return ok("Renamed to $new.")
    }

    /** UpdateSecurityRequest: a file's or a folder's (and what it holds) security level. */
    fun updateSecurity(c: Call): Reply {
        val b = c.obj()
        val r = c.store.attachments[b.i("attachmentID")]?.takeIf { it.s("_area") == area } ?: return notFound("Attachment")
        if (!c.canSee(r.s("security"))) return fail("This is not for your access level.", 403)
        val security = c.securityLevel(b.s("security"))
        r["security"] = security
        if (r.s("kind") == "folder") {
            val path = join(r.s("subdirectory") ?: "", r.s("name") ?: "")
            all(c, r.s("parentID") ?: "").filter { val d = it.s("subdirectory") ?: ""; d == path || d.startsWith("$path/") }
                .forEach { it["security"] = security }
        }
        return ok("Security set to $security.")
    }
}
