package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * Only clientTypeState is read as state, so only a client type change refreshes the actions; the
 * other values stay fixed per instance.
 */
internal class ClientActionsItem(
    private val clientID: String,
    private val accessLevel: String,
    private val navController: NavController,
    private val viewModel: ClientsViewModel,
    private val toastViewModel: ToastViewModel,
    private val clientTypeState: MutableState<String>,
) {

    @Composable
    fun LazyItemScope.ClientActionsItem() {
        ClientActionsCard(
            clientID = clientID,
            accessLevel = accessLevel,
            clientType = clientTypeState.value,
            navController = navController,
            viewModel = viewModel,
            toastViewModel = toastViewModel
        )
    }
}
