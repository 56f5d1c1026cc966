/*
 * Deletes a named folder under a client's subdirectory by delegating to attachmentService without
 * changes.
 */
package com.evrevik.portal.viewmodels

suspend fun ClientAttachmentsViewModel.deleteFolderResponse(
    clientID: String,
    folderName: String,
    subdirectory: String
) =
    attachmentService.deleteFolder(
        clientID,
        folderName,
        subdirectory
    )
