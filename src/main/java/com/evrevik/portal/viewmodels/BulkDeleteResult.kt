/*
 * Suspend callable that asks the message service to delete the given message ids from the named
 * folder.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.BulkDeleteRequest

class BulkDeleteResult(
    private val viewModel: MessagesViewModel,
    private val messageIds: List<Int>,
    private val folder: String
) {
    suspend operator fun invoke() = viewModel.messageService.bulkDelete(BulkDeleteRequest(messageIds, folder))
}
