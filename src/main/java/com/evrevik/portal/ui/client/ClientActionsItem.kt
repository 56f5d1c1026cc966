package com.evrevik.portal.ui.client

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * Only clientType is read as state, so only a client type change refreshes the actions; the other
 * values stay fixed per call.
 */
@Composable
internal fun ClientViewContentActions(
    clientID: String,
    accessLevel: String,
    navController: NavController,
    model: ClientsViewModel,
    toastViewModel: ToastViewModel,
    clientType: MutableState<String>,
) {
    ClientActionsCard(
        clientID = clientID,
        accessLevel = accessLevel,
        clientType = clientType.value,
        navController = navController,
        model = model,
        toastViewModel = toastViewModel
    )
}
