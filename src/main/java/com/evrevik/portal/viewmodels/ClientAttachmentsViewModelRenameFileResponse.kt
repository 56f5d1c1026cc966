/*
 * Forwards a file-rename request unchanged to attachmentService and returns its result.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.RenameFileRequest

suspend fun ClientAttachmentsViewModel.renameFileResponse(request: RenameFileRequest) =
    attachmentService.renameFile(request)
