/*
 * Deletes one message by id, reading the view model's current folder when invoked rather than when
 * built.
 */
package com.evrevik.portal.viewmodels

class DeleteMessageResult(
    private val viewModel: MessagesViewModel,
    private val messID: Int
) {
    suspend operator fun invoke() = viewModel.messageService.deleteMessage(messID, viewModel._folder.value)
}
