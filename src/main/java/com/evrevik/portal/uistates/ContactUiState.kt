/*
 * Carries one contact's name, title, phones and emails for display.
 */
package com.evrevik.portal.uistates

import com.evrevik.portal.models.ContactEmailsModel
import com.evrevik.portal.models.PhonesModel

data class ContactUiState(
    val contactID: Int = 0,
    var firstName: String = "",
    var lastName: String = "",
    var title: String = "",
    var phones: List<PhonesModel> = emptyList(),
    var emails: List<ContactEmailsModel> = emptyList()
)
