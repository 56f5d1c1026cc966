/*
 * Callable object that asks the view model to move the line at index one place up.
 */
package com.evrevik.portal.ui.quotes

import com.evrevik.portal.viewmodels.QuoteLinesViewModel

internal class MoveLineUp(private val viewModel: QuoteLinesViewModel, private val index: Int) : () -> Unit {
    override fun invoke() {
        viewModel.moveLine(index, index - 1)
    }
}
