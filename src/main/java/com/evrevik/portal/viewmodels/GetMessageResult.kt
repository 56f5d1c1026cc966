/*
 * Suspend callable that fetches one message by its id for the given user id.
 */
package com.evrevik.portal.viewmodels

class GetMessageResult(
    private val viewModel: MessagesViewModel,
    private val messID: Int,
    private val userId: Int
) {
    suspend operator fun invoke() = viewModel.messageService.getMessage(messID, userId)
}
