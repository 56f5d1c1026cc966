/*
 * Suspend callable that asks the view model's message service to empty the trash.
 */
package com.evrevik.portal.viewmodels

class EmptyTrashResult(private val viewModel: MessagesViewModel) {
    suspend operator fun invoke() = viewModel.messageService.emptyTrash()
}
