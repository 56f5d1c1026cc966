/*
 * Pairs a list of contacts with a total count; nothing ties the count to the list size.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.ContactsModel

data class ContactsResponse(
    val contacts: List<ContactsModel>,
    val totalCount: Int
)
