/*
 * Click handler for a contact row: invoking it stores this contact in the shared contactToDelete
 * state, then sets the shared showDeleteDialog flag to true.
 */
package com.evrevik.portal.ui.client

import androidx.compose.runtime.MutableState
import com.evrevik.portal.models.ContactsModel

internal class DeleteContactAction(
    private val contact: ContactsModel,
    private val contactToDelete: MutableState<ContactsModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        confirmDelete()
    }

    private fun confirmDelete() {
        contactToDelete.value = contact
        showDeleteDialog.value = true
    }
}
