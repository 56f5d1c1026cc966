/*
 * Suspend callable that fetches recent messages from the view model's message service.
 */
package com.evrevik.portal.viewmodels

class GetRecentMessagesResult(
    private val viewModel: MessagesViewModel
) {
    suspend operator fun invoke() = viewModel.messageService.getRecentMessages()
}
