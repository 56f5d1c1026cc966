/*
 * Holds one contact with its titles, phones and emails; all fields have defaults, so
 * ContactsModel() builds an empty contact.
 */
package com.evrevik.portal.models

/**
 * parentID is a String here, while ContactEmailsModel.parentID is an Int.
 */
data class ContactsModel (
    val contactID:Int = 0,
    val parentID:String? = null,
    var firstName: String = "",
    var lastName: String = "",
    var title: String = "",
    var titles: List<Pair<String, String>>? = null,
    var phones: List<PhonesModel> = listOf(),
    var emails: List<ContactEmailsModel> = listOf()
)
