/*
 * Stub server (stubs/server): the endpoints of the app's network/QuoteAttachmentService.kt: a
 * quote's attachments (folders and files; see Attachments.kt).
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*

private val quoteFiles = AttachmentBox("quotes") { s, id -> s.quotes[id] != null }

fun Api.quoteAttachmentEndpoints() {
    get("quotes/GetAttachments/{quoteID}") { c -> quoteFiles.list(c, c.p("quoteID"), "") }
    get("quotes/GetAttachments/{quoteID}/{subdirectory}", rest = true) { c -> quoteFiles.list(c, c.p("quoteID"), c.p("subdirectory")) }
    post("quotes/UploadAttachments") { c -> quoteFiles.upload(c, "quoteID") }
    post("quotes/DeleteFolder") { c -> quoteFiles.deleteFolder(c, c.q("quoteID") ?: "", c.q("folderName"), c.q("subdirectory")) }
    post("quotes/DeleteFile") { c ->
        quoteFiles.deleteFile(c, c.qInt("attachmentID"), c.q("quoteID") ?: "", c.q("fileName"), c.q("subdirectory"))
    }
    post("quotes/CreateFolder") { c -> quoteFiles.createFolder(c) }
    post("quotes/DeleteSelectedAttachments") { c -> quoteFiles.deleteSelected(c) }
    get("quotes/DownloadFile/{quoteID}/{subdirectory}", rest = true) { c ->
        quoteFiles.download(c, c.p("quoteID"), c.p("subdirectory"), c.q("fileName"))
    }
    post("quotes/RenameFile") { c -> quoteFiles.rename(c, "file") }
    post("quotes/RenameFolder") { c -> quoteFiles.rename(c, "folder") }
    post("quotes/UpdateSecurity") { c -> quoteFiles.updateSecurity(c) }
}
