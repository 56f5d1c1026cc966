/*
 * Passes a folder-creation request straight to attachmentService and returns whatever it returns.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.CreateFolderRequest

suspend fun ClientAttachmentsViewModel.createFolderResponse(request: CreateFolderRequest) =
    attachmentService.createFolder(request)
