/*
 * Builds the lazy-list row body for a note, chosen by index from the list. It renders a NoteCard;
 * the first callback opens that note's edit route, and the second records the note and shows the
 * delete dialog.
 */
package com.evrevik.portal.ui.notes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.evrevik.portal.models.ClientNotesModel
import com.evrevik.portal.navigation.RouteBuilder

fun itemContent(
    items: List<ClientNotesModel>,
    navController: NavController,
    noteToDelete: MutableState<ClientNotesModel?>,
    showDeleteDialog: MutableState<Boolean>
): @Composable LazyItemScope.(index: Int) -> Unit = { index: Int ->
    val note = items[index]
    NoteCard(
        note,
        {
            // The route builder takes the note ID as text.
            navController.navigate(
                RouteBuilder.editNote(
                    note.noteID.toString()
                )
            )
        },
        {
            // Both states belong to the caller, so the chosen note outlives this row.
            noteToDelete.value = note
            showDeleteDialog.value = true
        }
    )
}
