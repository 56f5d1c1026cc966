/*
 * Stub server (stubs/server): the endpoints of the app's network/WorkOrderAttachmentService.kt: a
 * work order's attachments (folders and files; see Attachments.kt).
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*

private val woFiles = AttachmentBox("workorders") { s, id -> s.workOrders[id] != null }

fun Api.workOrderAttachmentEndpoints() {
    get("workorders/GetAttachments/{woID}") { c -> woFiles.list(c, c.p("woID"), "") }
    get("workorders/GetAttachments/{woID}/{subdirectory}", rest = true) { c -> woFiles.list(c, c.p("woID"), c.p("subdirectory")) }
    post("workorders/UploadAttachments") { c -> woFiles.upload(c, "woID") }
    get("workorders/DownloadFile/{woID}/{subdirectory}", rest = true) { c ->
        woFiles.download(c, c.p("woID"), c.p("subdirectory"), c.q("fileName"))
    }
    post("workorders/DeleteFile") { c ->
        woFiles.deleteFile(c, c.qInt("attachmentID"), c.q("woID") ?: "", c.q("fileName"), c.q("subdirectory"))
    }
    post("workorders/RenameFile") { c -> woFiles.rename(c, "file") }
    post("workorders/CreateFolder") { c -> woFiles.createFolder(c) }
    post("workorders/RenameFolder") { c -> woFiles.rename(c, "folder") }
    post("workorders/DeleteFolder") { c -> woFiles.deleteFolder(c, c.q("woID") ?: "", c.q("folderName"), c.q("subdirectory")) }
    post("workorders/UpdateSecurity") { c -> woFiles.updateSecurity(c) }
    post("workorders/DeleteSelectedAttachments") { c -> woFiles.deleteSelected(c) }
}
