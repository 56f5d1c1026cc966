/*
 * Suspend callable that packs one action name and its message ids into a BulkActionRequest for the
 * view model's message service.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.BulkActionRequest

class BulkActionResult(
    private val viewModel: MessagesViewModel,
    private val action: String,
    private val messageIds: List<Int>
) {
    suspend operator fun invoke() = viewModel.messageService.bulkAction(BulkActionRequest(action, messageIds))
}
