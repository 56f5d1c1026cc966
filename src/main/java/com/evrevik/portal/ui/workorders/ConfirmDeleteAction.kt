/*
 * Click handler that stores the given line as the one awaiting deletion, then sets the flag that
 * shows the delete confirmation dialog.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.runtime.MutableState
import com.evrevik.portal.models.LinesModel

internal class ConfirmDeleteAction(
    private val line: LinesModel,
    private val lineToDeleteState: MutableState<LinesModel?>,
    private val showDeleteDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        lineToDeleteState.value = line
        showDeleteDialogState.value = true
    }
}
