package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import com.evrevik.portal.viewmodels.WorkOrderNotesViewModel

// ─────────────────────────────────────────────────────────────────────────────
//  NOTES — SEARCH CARD
// ─────────────────────────────────────────────────────────────────────────────
internal fun NotesSearchCardItem(
    viewModel: WorkOrderNotesViewModel,
    woID: Int,
    accessLevel: String,
    navController: NavController,
): @Composable LazyItemScope.() -> Unit = {
    SearchCard(viewModel, woID, accessLevel, navController)
}
