/*
 * Asks for confirmation before deleting. It stores the item to delete in shared state, then sets
 * the flag that shows the dialog.
 */
package com.evrevik.portal.ui.items

import androidx.compose.runtime.MutableState

import com.evrevik.portal.models.ItemsModel

internal class RequestDeleteAction(
    private val item: ItemsModel,
    private val selectedItemToDelete: MutableState<ItemsModel?>,
    private val showDeleteDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        selectedItemToDelete.value = item
        showDeleteDialog.value = true
    }
}
