/*
 * Loads one page of messages, reading folder, current page and page size from the view model at
 * each call.
 */
package com.evrevik.portal.viewmodels

class LoadMessagesResult(
    private val viewModel: MessagesViewModel
) {
    suspend operator fun invoke() = viewModel.messageService.getMessages(
        viewModel._folder.value,
        viewModel._currentPage.value,
        viewModel.pageSize
    )
}
