/*
 * Callable object that asks the view model to move the line at index one place down.
 */
package com.evrevik.portal.ui.quotes

import com.evrevik.portal.viewmodels.QuoteLinesViewModel

internal class MoveLineDown(private val viewModel: QuoteLinesViewModel, private val index: Int) : () -> Unit {
    override fun invoke() {
        viewModel.moveLine(index, index + 1)
    }
}
