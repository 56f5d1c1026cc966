/*
 * Stub server (stubs/server): the endpoints of the app's network/ClientAttachmentService.kt: a
 * client's attachments (folders and files; see Attachments.kt).
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*

private val clientFiles = AttachmentBox("client") { s, id -> s.people[id]?.b("isEmployee") == false }

fun Api.clientAttachmentEndpoints() {
    post("client/UploadAttachments") { c -> clientFiles.upload(c, "clientID") }
    post("client/DeleteSelectedAttachments") { c -> clientFiles.deleteSelected(c) }
    post("client/DeleteFolder") { c -> clientFiles.deleteFolder(c, c.q("clientID") ?: "", c.q("folderName"), c.q("subdirectory")) }
    post("client/RenameFolder") { c -> clientFiles.rename(c, "folder") }
    post("client/RenameFile") { c -> clientFiles.rename(c, "file") }
    post("client/CreateFolder") { c -> clientFiles.createFolder(c) }
    post("client/DeleteFile") { c ->
        clientFiles.deleteFile(c, c.qInt("attachmentID"), c.q("clientID") ?: "", c.q("fileName"), c.q("subdirectory"))
    }
    post("client/UpdateSecurity") { c -> clientFiles.updateSecurity(c) }
    get("client/GetAttachments/{clientID}") { c -> clientFiles.list(c, c.p("clientID"), "") }
    get("client/GetAttachments/{clientID}/{subdirectory}", rest = true) { c ->
        clientFiles.list(c, c.p("clientID"), c.p("subdirectory"))
    }
    get("client/DownloadFile/{clientID}/{subdirectory}", rest = true) { c ->
        clientFiles.download(c, c.p("clientID"), c.p("subdirectory"), c.q("fileName"))
    }
}
