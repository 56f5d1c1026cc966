/*
 * Pairs a list of client notes with a total count; nothing ties the count to the list size.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.ClientNotesModel

data class ClientNotesResponse(
    val notes: List<ClientNotesModel>,
    val totalCount: Int
)
