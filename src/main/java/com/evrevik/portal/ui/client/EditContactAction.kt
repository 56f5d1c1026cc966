/*
 * Click handler that navigates to the edit-contact route built from the contact's ID converted to
 * a string; each invocation adds a new destination to the back stack.
 */
package com.evrevik.portal.ui.client

import androidx.navigation.NavController
import com.evrevik.portal.models.ContactsModel
import com.evrevik.portal.navigation.RouteBuilder

internal class EditContactAction(
    private val navController: NavController, private val contact: ContactsModel
) : Function0<Unit> {

    override fun invoke() {
        navigateToEdit()
    }

    private fun navigateToEdit() {
        navController.navigate(RouteBuilder.editClientContact(contact.contactID.toString()))
    }
}
