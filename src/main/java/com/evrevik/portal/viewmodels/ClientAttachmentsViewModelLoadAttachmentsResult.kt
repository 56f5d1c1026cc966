/*
 * Lists a client's attachments, using the path-based call only when a subdirectory is given.
 */
package com.evrevik.portal.viewmodels

suspend fun ClientAttachmentsViewModel.loadAttachmentsResult(
    normSubdir: String?,
    clientID: String,
) =
    if (normSubdir != null) {
        attachmentService.getAttachmentsWithPath(clientID, normSubdir)
    } else {
        attachmentService.getAttachments(clientID)
    }
