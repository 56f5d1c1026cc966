/*
 * Renders one note from the list as a card, chosen by its index. Editing navigates to that note's
 * edit route. Deleting only records the note and raises the delete-dialog flag.
 */
package com.evrevik.portal.ui.quotes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.evrevik.portal.models.NotesModel
import com.evrevik.portal.navigation.RouteBuilder

class NotesItemContent(
    private val items: List<NotesModel>,
    private val navController: NavController,
    private val accessLevel: String,
    private val noteToDelete: MutableState<NotesModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) {
    @Composable operator fun invoke(thisScope: LazyItemScope, index: Int) {
        // List.get throws for an index outside the list, so the index must come from this same
        // list's size.
        val note = items[index]
        // Nothing is removed here; the deletion itself is left to whatever observes noteToDelete
        // and showDeleteDialog.
        NoteCard(
            note = note,
            onEdit = {
                navController.navigate(
                    RouteBuilder.editQuoteNote(note.noteID.toString())
                )
            },
            onDelete = {
                noteToDelete.value = note
                showDeleteDialog.value = true
            },
            accessLevel = accessLevel
        )
    }
}
