/*
 * Chooses the attachment listing endpoint: a null subdirectory fetches the top listing, and any
 * other value fetches the listing at that path.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.FileBrowserViewModel
import retrofit2.Response

/**
 * The quote variant returns a deferred call, while the work-order variant performs the call
 * directly.
 */
internal fun QuoteAttachmentsViewModel.loadAttachmentsCall(normSubdir: String?, quoteID: String): suspend () -> Response<FileBrowserViewModel> = {
    if (normSubdir != null) {
        attachmentService.getAttachmentsWithPath(quoteID, normSubdir)
    } else {
        attachmentService.getAttachments(quoteID)
    }
}

suspend fun WorkOrderAttachmentsViewModel.loadAttachmentsCall(normSubdir: String?, woID: String): Response<FileBrowserViewModel> =
    if (normSubdir != null) attachmentService.getAttachmentsWithPath(woID, normSubdir) else attachmentService.getAttachments(woID)
