/*
 * Deletes one file through attachmentService, forwarding the ID, client, file name and
 * subdirectory in unchanged order.
 */
package com.evrevik.portal.viewmodels

suspend fun ClientAttachmentsViewModel.deleteFileResponse(
    attachmentID: Int,
    clientID: String,
    fileName: String,
    subdirectory: String
) =
    attachmentService.deleteFile(
        attachmentID,
        clientID,
        fileName,
        subdirectory
    )
