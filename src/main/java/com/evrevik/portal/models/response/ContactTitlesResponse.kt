/*
 * Pairs a list of contact titles with a total count; nothing ties the count to the list size.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.ContactTitlesModel

data class ContactTitlesResponse(
    val titles: List<ContactTitlesModel>,
    val totalCount: Int
)
