/*
 * When invoked, builds the edit route from the note's noteID, converted to a string, through
 * RouteBuilder.editClientNote and navigates there with the held NavController.
 */
package com.evrevik.portal.ui.client

import androidx.navigation.NavController

import com.evrevik.portal.models.ClientNotesModel
import com.evrevik.portal.navigation.RouteBuilder

internal class EditClientNoteAction(
    private val navController: NavController,
    private val note: ClientNotesModel
) : Function0<Unit> {
    override fun invoke() {
        val editNoteRoute = RouteBuilder.editClientNote(note.noteID.toString())
        navController.navigate(editNoteRoute)
        return
    }
}
