/*
 * Stub server (stubs/server): photos of a work order or a quote: uploaded (stored and served back
 * at their URL, new until captioned), listed in their order, captioned, reordered, deleted, and
 * downloaded together as a zip prepared on the server.
 */
package com.evrevik.portal.stub

import com.google.gson.JsonObject

class PhotoBox(
    /** Sources.WORK_ORDER or Sources.QUOTE. */
    private val source: String,
    private val parents: (Store) -> Table,
) {
    private fun rows(c: Call, parentID: Int): List<JsonObject> =
        c.store.photos.where { it.s("source") == source && it.i("parentID") == parentID }
            .sortedWith(compareBy({ it.i("orderNumber") ?: 0 }, { it.i("photoID") ?: 0 }))

    private fun out(p: JsonObject) = p.only(Shapes.photo)

    /** UploadPhotoResponse. The parent's id comes as the text part [idPart]. */
    fun upload(c: Call, idPart: String): Reply {
        val parentID = c.part(idPart)?.trim()?.toIntOrNull() ?: return fail("The $idPart is missing.")
        if (parents(c.store)[parentID] == null) return notFound("Record")
        val f = c.file() ?: return fail("Choose a photo to upload.")
        val stored = c.store.putFile(f.filename ?: "photo.jpg", f.contentType ?: "image/jpeg", f.bytes)
        val url = c.store.fileUrl(stored)
        c.store.photos.insert(obj(
            "parentID" to parentID, "source" to source, "photoUrl" to url, "_fileKey" to stored.key,
            "title" to stored.name.substringBeforeLast('.'), "description" to null, "internal" to false, "isNew" to true,
            "orderNumber" to (rows(c, parentID).maxOfOrNull { it.i("orderNumber") ?: 0 } ?: 0) + 1,
        ))
        return json(obj("success" to true, "message" to "Photo uploaded.", "fileUrl" to url))
    }

    fun paged(c: Call, parentID: Int): Reply = paged(c, "photos", rows(c, parentID).map { out(it) })
    fun whole(c: Call, parentID: Int): Reply = whole("photos", rows(c, parentID).map { out(it) })
    fun fresh(c: Call, parentID: Int): Reply = whole("photos", rows(c, parentID).filter { it.b("isNew") == true }.map { out(it) })

    fun get(c: Call, photoID: Int): Reply {
        val p = c.store.photos[photoID]?.takeIf { it.s("source") == source }
        return json(obj("success" to (p != null), "photo" to p?.let { out(it) }), if (p != null) 200 else 404)
    }

    /** SavePhotoModel: a photo's title and description. */
    fun edit(c: Call): Reply {
        val b = c.obj()
        val p = c.store.photos[b.i("photoID")] ?: return notFound("Photo")
        p["title"] = b.s("title")
        p["description"] = b.s("description")
        return ok("Photo saved.")
    }

    /** SavePhotosRequest: the captions of the newly uploaded photos. */
    fun saveNew(c: Call, parentID: Int): Reply {
        var n = 0
        for (e in c.obj().list("photos")) {
            val m = e.asJsonObject
            val p = c.store.photos[m.i("photoID")]?.takeIf { it.i("parentID") == parentID && it.s("source") == source } ?: continue
            p["title"] = m.s("title")
            p["description"] = m.s("description")
            n++
        }
        return ok("$n photos saved.")
    }

    fun markNotNew(c: Call, parentID: Int): Reply {
        rows(c, parentID).forEach { it["isNew"] = false }
        return ok("Photos marked as seen.")
    }

    fun reorder(c: Call): Reply {
        for (e in c.array()) {
            val u = e.asJsonObject
            c.store.photos[u.i("photoID")]?.let { it["orderNumber"] = u.i("orderNumber") ?: 0 }
        }
        return ok("Order saved.")
    }

    /** Zips the parent's photos into a temporary file: DownloadResponse with its path and URL. */
    fun startDownload(c: Call): Reply {
        val parentID = c.obj().s("parentID")?.trim()?.toIntOrNull() ?: return fail("The parentID is missing.")
        val photos = rows(c, parentID)
        if (photos.isEmpty()) return json(obj("success" to false, "filePath" to "", "message" to "There are no photos to download.", "fileUrl" to null))
        val zip = Docs.zip(photos.mapNotNull { p -> c.store.file(p.s("_fileKey"))?.let { it.name to it.bytes } })
        val f = c.store.putFile("${source}_${parentID}_Photos.zip", "application/zip", zip)
        return json(obj("success" to true, "filePath" to "files/${f.key}/${f.name}", "message" to "${photos.size} photos ready.",
            "fileUrl" to c.store.fileUrl(f)))
    }

    /** FilePathRequest: the URL of a prepared file (DownloadUrlResponse). */
    fun prepared(c: Call): Reply {
        val f = c.store.fileOf(c.obj().s("filePath")) ?: return json(obj("success" to false, "fileUrl" to ""), 404)
        return json(obj("success" to true, "fileUrl" to c.store.fileUrl(f)))
    }

    /** DeleteTempFileRequest: removes a prepared file, named by its URL. */
    fun deleteTemp(c: Call): Reply {
        val f = c.store.fileOf(c.obj().s("fileUrl")) ?: return notFound("File")
        c.store.removeFile(f.key)
        return ok("Temporary file deleted.")
    }
}

/** DeletePhotosRequest (photos/DeleteSelectedPhotos, shared by work orders and quotes): DeletePhotosResponse. */
fun Call.deleteSelectedPhotos(): Reply {
    val b = obj()
    val parentID = b.s("parentID")?.trim()
    val ids = b.list("selectedPhotos").map { it.asInt }.toSet()
    val gone = store.photos.where { it.i("photoID") in ids && (parentID.isNullOrEmpty() || it.s("parentID") == parentID) }
    gone.forEach { store.photos.remove(it.i("photoID")); store.removeFile(it.s("_fileKey")) }
    return json(obj("message" to "${gone.size} photos deleted.", "deletedCount" to gone.size))
}
