/*
 * Suspend callable that forwards a prebuilt MoveMessageRequest unchanged to the message service.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.MoveMessageRequest

class MoveMessageResult(
    private val viewModel: MessagesViewModel,
    private val request: MoveMessageRequest
) {
    suspend operator fun invoke() = viewModel.messageService.moveMessage(request)
}
