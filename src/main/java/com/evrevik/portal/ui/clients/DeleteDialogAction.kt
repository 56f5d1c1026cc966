/*
 * Click callback that stores the given client in the shared selection state and then sets the
 * delete-dialog flag to true. Neither value is reset here.
 */
package com.evrevik.portal.ui.clients

import androidx.compose.runtime.MutableState
import com.evrevik.portal.models.ClientsModel

internal class DeleteDialogAction(
    private val client: ClientsModel,
    private val selectedItemToDelete: MutableState<ClientsModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        selectedItemToDelete.value = client
        showDeleteDialog.value = true
    }
}
