/*
 * Suspend callable that passes a composed message model unchanged to the view model's message
 * service.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.ComposeMessageModel

class ComposeMessageResult(
    private val viewModel: MessagesViewModel,
    private val model: ComposeMessageModel
) {
    suspend operator fun invoke() = viewModel.messageService.composeMessage(model)
}
