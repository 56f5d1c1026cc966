/*
 * Suspend callable that asks the message service to move the given message ids into moveFolder.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.BulkMoveRequest

class BulkMoveResult(
    private val viewModel: MessagesViewModel,
    private val messageIds: List<Int>,
    private val moveFolder: String
) {
    suspend operator fun invoke() = viewModel.messageService.bulkMove(BulkMoveRequest(messageIds, moveFolder))
}
