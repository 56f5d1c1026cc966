package com.evrevik.portal.ui.clients

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController

import com.evrevik.portal.models.ClientsModel

// Item content of the clients list: one ClientCard per client.
internal class ClientsListItem(
    private val items: List<ClientsModel>,
    private val accessLevel: String?,
    private val navController: NavController,
    private val selectedItemToDelete: MutableState<ClientsModel?>,
    private val showDeleteDialog: MutableState<Boolean>,
    private val selectedItemToMove: MutableState<ClientsModel?>,
    private val firstName: MutableState<String>,
    private val lastName: MutableState<String>,
    private val birthDate: MutableState<String>,
    private val showMoveDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must be below items.size, or the list lookup throws.
        val client = items[index]
        val id = client.clientID

        // Unlike delete and move, these callbacks are not remembered, so each recomposition builds
        // new ones from navController and id.
        val onInfo = openClientAction(navController, id)
        // Delete and move callbacks are remembered per client.
        val onDelete = remember(client) { deleteClientAction(client, selectedItemToDelete, showDeleteDialog) }
        val onProgress = clientRoute3(navController, id)
        val onSecretary = clientRoute4(navController, id)
        val onMessaging = clientRoute5(navController, id)
        val onForms = clientRoute6(navController, id)
        val onDocs = clientRoute7(navController, id)
        val onProducts = clientRoute8(navController, id)
        val onInvoices = clientRoute9(navController, id)
        val onOrder = clientRoute10(navController, id)
        val onCrm = clientRoute11(navController, id)
        // remember compares the client key by equality, so an equal client keeps the old callback
        // and a changed one rebuilds it.
        val onMove = remember(client) {
            moveClientAction(
                client,
                selectedItemToMove,
                firstName,
                lastName,
                birthDate,
                showMoveDialog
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
}
