/*
 * Stub server (stubs/server): the endpoints of the app's network/VendorService.kt: vendors, added
 * from a multipart form (with an optional photo) and saved as JSON; their photo uploaded and
 * deleted.
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*
import com.google.gson.JsonObject

private val vendorFields = listOf("name", "address1", "address2", "city", "state", "zip", "phone", "email", "website", "notes")

private fun Call.vendors(): List<JsonObject> = store.vendors.all().sortedBy { it.s("name")?.lowercase() }.map { it.only(Shapes.vendor) }

private fun Call.setPhoto(vendor: JsonObject, f: Part) {
    store.removeFile(vendor.s("_fileKey"))
    val stored = store.putFile(f.filename ?: "vendor.jpg", f.contentType, f.bytes)
    vendor["_fileKey"] = stored.key
    vendor["photoUrl"] = store.fileUrl(stored)
}

fun Api.vendorEndpoints() {
    post("vendors/AddVendor") { c ->
        // The form's parts are named "Name", "Address1", ...: the model's fields capitalised.
        val v = JsonObject()
        for (f in vendorFields) v[f] = c.part(f.replaceFirstChar { it.uppercase() })?.trim()?.takeIf { it.isNotEmpty() }
        requireFields(v, "name" to "Name")
        val vendor = c.store.vendors.insert(v)
        c.file()?.let { c.setPhoto(vendor, it) }
        ok("Vendor added.", vendor.only(Shapes.vendor))
    }

    post("vendors/SaveVendor") { c ->
        val b = c.obj()
        val vendor = c.store.vendors[b.i("vendorID")] ?: return@post notFound("Vendor")
        requireFields(b, "name" to "Name")
        for (f in vendorFields) vendor[f] = b.s(f)
        ok("Vendor saved.")
    }

    delete("vendors/DeleteVendor/{vendorID}") { c ->
        val vendor = c.store.vendors.remove(c.pInt("vendorID")) ?: return@delete notFound("Vendor")
        c.store.removeFile(vendor.s("_fileKey"))
        ok("Vendor deleted.")
    }

    delete("vendors/DeletePhoto/{vendorID}") { c ->
        val vendor = c.store.vendors[c.pInt("vendorID")] ?: return@delete notFound("Vendor")
        c.store.removeFile(vendor.s("_fileKey"))
        vendor["_fileKey"] = null
        vendor["photoUrl"] = null
        ok("Photo deleted.")
    }

    post("vendors/UploadPhoto") { c ->
        val vendor = c.store.vendors[c.part("vendorID")?.trim()] ?: return@post notFound("Vendor")
        val f = c.file() ?: return@post fail("Choose a photo to upload.")
        c.setPhoto(vendor, f)
        ok("Photo saved.", obj("photoUrl" to vendor.s("photoUrl")))
    }

    get("vendors/GetVendor/{vendorID}") { c ->
        c.store.vendors[c.pInt("vendorID")]?.let { json(it.only(Shapes.vendor)) } ?: notFound("Vendor")
    }

    get("vendors/GetVendors") { c -> paged(c, "vendors", c.vendors()) }

    get("vendors/SearchVendors") { c -> paged(c, "vendors", search(c.vendors(), null, c.q("searchValue"))) }
}
