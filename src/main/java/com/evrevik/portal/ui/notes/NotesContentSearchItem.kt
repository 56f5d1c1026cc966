/*
 * Adds one list item that holds the search card and passes an empty string when the client ID is
 * null.
 */
package com.evrevik.portal.ui.notes

import androidx.compose.foundation.lazy.LazyListScope
import androidx.navigation.NavController
import com.evrevik.portal.viewmodels.ClientNotesViewModel

fun LazyListScope.searchSection(
    clientNotesViewModel: ClientNotesViewModel,
    clientID: String?,
    navController: NavController
) {

    item {
        SearchCard( clientNotesViewModel, clientID ?: "", navController)
    }

}
