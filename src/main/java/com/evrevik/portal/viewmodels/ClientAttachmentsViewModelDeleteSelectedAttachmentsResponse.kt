/*
 * Sends a batch delete request for chosen files and folders to attachmentService and returns its
 * response.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.DeleteSelectedAttachmentsRequest

suspend fun ClientAttachmentsViewModel.deleteSelectedAttachmentsResponse(
    request: DeleteSelectedAttachmentsRequest
) =
    attachmentService.deleteSelectedAttachments(request)
