/*
 * Builds one contact row for a lazy list by taking the contact at the given index and passing it
 * to ContactCard with two callbacks. Edit navigates to the edit route built from the contact's ID.
 * Delete does not remove anything here; it only stores the contact in shared state and sets the
 * dialog flag.
 */
package com.evrevik.portal.ui.contacts

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.evrevik.portal.models.ContactsModel
import com.evrevik.portal.navigation.RouteBuilder

/** Renders one contact row with its edit and delete actions. */
internal class ContactItemContent(
    private val items: List<ContactsModel>,
    private val navController: NavController,
    private val contactToDelete: MutableState<ContactsModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or List.get throws IndexOutOfBoundsException.
        val contact = items[index]
        // The contact is stored before the flag is set, so the contact is already in place by the
        // time the flag reads true.
        ContactCard(
            contact = contact,
            onEdit = {
                navController.navigate(RouteBuilder.editContact(contact.contactID.toString()))
            },
            onDelete = {
                contactToDelete.value = contact
                showDeleteDialog.value = true
            }
        )
    }
}
