/*
 * Builds the list row for one client by turning its ID into navigation action objects and its
 * record into delete and move dialog actions, then hands them all to ClientCard. The dialog
 * actions receive MutableState holders owned by the caller, so the list and its dialogs share that
 * state with this row.
 */
package com.evrevik.portal.ui.clients

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController

import com.evrevik.portal.models.ClientsModel

// Item content of the clients list: one ClientCard per client.
@Composable
internal fun ClientListItem(
    client: ClientsModel,
    accessLevel: String,
    navController: NavController,
    selectedClientDel: MutableState<ClientsModel?>,
    showDeleteClientDialog: MutableState<Boolean>,
    currentClient: (ClientsModel) -> Unit,
    dob: MutableState<String>,
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    showDialog: MutableState<Boolean>,
) {
    // The same ID is given to every navigation action, so all of them point at this client.
    val id = client.clientID

    val onEdit = ClientEditNavAction(navController, id)
    // Delete and move callbacks are remembered per client.
    val onDelete = remember(client) { DeleteDialogAction(client, selectedClientDel, showDeleteClientDialog) }
    val onViewClient = ClientViewNavAction(navController, id)
    val onViewNotes = ClientNotesNavAction(navController, id)
    val onViewAttachments = ClientAttachmentsNavAction(navController, id)
    val onViewLocations = ClientLocationsNavAction(navController, id)
    val onViewContacts = ClientContactsNavAction(navController, id)
    val onViewPhones = ClientPhonesNavAction(navController, id)
    val onNewWorkOrder = ClientWorkOrderNavAction(navController, id)
    val onNewQuote = ClientQuoteNavAction(navController, id)
    val onNewUser = UserNavAction(navController, id)
    // Keyed only on client, so this action is rebuilt when the client changes but not when
    // currentClient or the state holders passed in change.
    val onMoveClient = remember(client) {
        MoveDialogAction(
            client,
            currentClient,
            firstName,
            lastName,
            dob,
            showDialog
        )
    }

    // Arguments are positional, so their order must match ClientCard's parameter list.
    ClientCard(
        client,
        accessLevel,
        onEdit,
        onDelete,
        onViewClient,
        onViewNotes,
        onViewAttachments,
        onViewLocations,
        onViewContacts,
        onViewPhones,
        onNewWorkOrder,
        onNewQuote,
        onNewUser,
        onMoveClient
    )
}
