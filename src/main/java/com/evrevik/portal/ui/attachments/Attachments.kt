package com.evrevik.portal.ui.attachments

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.ui.client.ClientAttachments
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.viewmodels.ClientAttachmentsViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * The attachments of one client: staff choose the client from the clients list (a page at a time),
 * a client user has their own client's. The chosen client's folders and files show as on the
 * client's attachments page, without that page's menu of the client's other pages.
 */
@Composable
fun Attachments(
    viewModel: ClientAttachmentsViewModel,
    clientsViewModel: ClientsViewModel,
    userViewModel: UserViewModel
) {
    val currentUser = userViewModel.currentUser.value
    var accessLevel by remember { mutableStateOf<String?>(null) }
    var clientID by rememberSaveable { mutableStateOf("") }
    val clients by clientsViewModel.clients.collectAsState()
    val currentPage by clientsViewModel.currentPage.collectAsState()
    val totalPages by clientsViewModel.totalPages.collectAsState()
    val pageSizeReady by clientsViewModel.pageSizeReady.collectAsState()

    LaunchedEffect(Unit) {
        userViewModel.getAccessLevel { accessLevel = it }
        TokenManager.getUserId()?.let { userViewModel.getUser(it) }
    }
    // A client user's attachments are those of the client they belong to.
    LaunchedEffect(accessLevel, currentUser) {
        if (accessLevel == "Client" && currentUser != null) clientID = currentUser.parentID
    }
    // Staff choose among the clients, loaded once the page size is known.
    LaunchedEffect(accessLevel, pageSizeReady) {
        if (accessLevel != null && accessLevel != "Client" && pageSizeReady) clientsViewModel.loadClients()
    }

    Column(modifier = Modifier.fillMaxSize()) {
        if (accessLevel != null && accessLevel != "Client") {
            FloatingLabeledDropDown(
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                label = "Client",
                value = clientID,
                onValueChange = { clientID = it },
                options = listOf("" to "Choose a client...") + clients.map {
                    it.clientID to PublicFunctions.displayClientName(it.companyName, it.firstName, it.lastName)
                }
            )
            if (totalPages > 1) {
                PaginationBar(currentPage, totalPages, { page -> clientsViewModel.setPage(page) })
            }
        }
        // Keyed on the client, so another client's folders start at its root.
        if (clientID.isNotBlank()) {
            key(clientID) {
                ClientAttachments(null, clientID, viewModel, clientsViewModel, userViewModel)
            }
        }
    }
}
