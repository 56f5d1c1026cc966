/*
 * Stub server (stubs/server): the endpoints of the app's network/EmployeeAttachmentService.kt: an
 * employee's attachments (folders and files; see Attachments.kt).
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*

private val employeeFiles = AttachmentBox("employees") { s, id -> s.people[id]?.b("isEmployee") == true }

fun Api.employeeAttachmentEndpoints() {
    get("employees/GetAttachments/{employeeID}") { c -> employeeFiles.list(c, c.p("employeeID"), "") }
    get("employees/GetAttachments/{employeeID}/{subdirectory}", rest = true) { c ->
        employeeFiles.list(c, c.p("employeeID"), c.p("subdirectory"))
    }
    post("employees/UploadAttachments") { c -> employeeFiles.upload(c, "employeeID") }
    get("employees/DownloadFile/{employeeID}/{subdirectory}", rest = true) { c ->
        employeeFiles.download(c, c.p("employeeID"), c.p("subdirectory"), c.q("fileName"))
    }
    post("employees/DeleteFile") { c ->
        employeeFiles.deleteFile(c, c.qInt("attachmentID"), c.q("employeeID") ?: "", c.q("fileName"), c.q("subdirectory"))
    }
    post("employees/DeleteSelectedAttachments") { c -> employeeFiles.deleteSelected(c) }
    post("employees/DeleteFolder") { c ->
        employeeFiles.deleteFolder(c, c.q("employeeID") ?: "", c.q("folderName"), c.q("subdirectory"))
    }
    post("employees/RenameFile") { c -> employeeFiles.rename(c, "file") }
    post("employees/RenameFolder") { c -> employeeFiles.rename(c, "folder") }
    post("employees/UpdateSecurity") { c -> employeeFiles.updateSecurity(c) }
    post("employees/CreateFolder") { c -> employeeFiles.createFolder(c) }
}
