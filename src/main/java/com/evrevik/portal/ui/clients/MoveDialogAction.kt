/*
 * Click callback that prepares and opens the move dialog for one client. It passes the client to
 * the selection callback, copies its names into the shared fields, and then shows the dialog.
 */
package com.evrevik.portal.ui.clients

import androidx.compose.runtime.MutableState
import com.evrevik.portal.models.ClientsModel

internal class MoveDialogAction(
    private val client: ClientsModel,
    private val selectedItemToMove: (ClientsModel) -> Unit,
    private val firstName: MutableState<String>,
    private val lastName: MutableState<String>,
    private val birthDate: MutableState<String>,
    private val showMoveDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        selectedItemToMove(client)
        // Null names become empty strings, so the fields never hold null.
        firstName.value = client.firstName ?: ""
        lastName.value = client.lastName ?: ""
        // The birth date is always cleared rather than taken from the client.
        birthDate.value = ""
        showMoveDialog.value = true
    }
}
