/*
 * When invoked, stores its note in noteToDelete and then sets showDeleteDialog to true, so the
 * note is in place before the flag is raised.
 */
package com.evrevik.portal.ui.client

import androidx.compose.runtime.MutableState

import com.evrevik.portal.models.ClientNotesModel

internal class DeleteNoteAction(
    private val note: ClientNotesModel,
    private val noteToDelete: MutableState<ClientNotesModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        noteToDelete.value = note
        showDeleteDialog.value = true
        return
    }
}
