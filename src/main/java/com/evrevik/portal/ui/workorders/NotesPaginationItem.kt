package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.WorkOrderNotesViewModel

// ─────────────────────────────────────────────────────────────────────────────
//  NOTES — PAGINATION BAR
// ─────────────────────────────────────────────────────────────────────────────
internal fun NotesPaginationItem(
    viewModel: WorkOrderNotesViewModel,
    currentPage: State<Int>,
    totalPages: State<Int>,
): @Composable LazyItemScope.() -> Unit = {
    PaginationBar(currentPage.value, totalPages.value) { page -> viewModel.setPage(page) }
}
