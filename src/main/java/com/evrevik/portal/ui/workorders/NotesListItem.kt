/*
 * Builds the lazy-list row content for one work-order note, looked up by index in the given list.
 * It renders a NoteCard: the edit action navigates to that note's edit route, built from its ID as
 * text. The delete action stores the note in the shared state and raises the delete-dialog flag.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.evrevik.portal.models.NotesModel
import com.evrevik.portal.navigation.RouteBuilder

internal fun NotesListItem(
    items: List<NotesModel>,
    navController: NavController,
    accessLevel: String,
    noteToDelete: MutableState<NotesModel?>,
    showDeleteDialog: MutableState<Boolean>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val note = items[index]
    NoteCard(
        note,
        {
            navController.navigate(RouteBuilder.editWorkOrderNote(note.noteID.toString()))
        },
        {
            noteToDelete.value = note
            showDeleteDialog.value = true
        },
        accessLevel,
    )
}
