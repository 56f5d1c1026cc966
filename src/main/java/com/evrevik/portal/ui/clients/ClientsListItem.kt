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
    val id = client.clientID

    // Unlike delete and move, these callbacks are not remembered, so each recomposition builds
    // new ones from navController and id.
    val onInfo = ClientEditNavAction(navController, id)
    // Delete and move callbacks are remembered per client.
    val onDelete = remember(client) { DeleteDialogAction(client, selectedClientDel, showDeleteClientDialog) }
    val onProgress = ClientViewNavAction(navController, id)
    val onSecretary = ClientNotesNavAction(navController, id)
    val onMessaging = ClientAttachmentsNavAction(navController, id)
    val onForms = ClientLocationsNavAction(navController, id)
    val onDocs = ClientContactsNavAction(navController, id)
    val onProducts = ClientPhonesNavAction(navController, id)
    val onInvoices = ClientWorkOrderNavAction(navController, id)
    val onOrder = ClientQuoteNavAction(navController, id)
    val onCrm = UserNavAction(navController, id)
    // remember compares the client key by equality, so an equal client keeps the old callback
    // and a changed one rebuilds it.
    val onMove = remember(client) {
        MoveDialogAction(
            client,
            currentClient,
            firstName,
            lastName,
            dob,
            showDialog
        )
    }

    // Arguments are positional, so their order must match ClientCard's parameters; a swap
    // would wire a button to the wrong action.
    ClientCard(
        client,
        accessLevel,
        onInfo,
        onDelete,
        onProgress,
        onSecretary,
        onMessaging,
        onForms,
        onDocs,
        onProducts,
        onInvoices,
        onOrder,
        onCrm,
        onMove
    )
}
