/*
 * Pairs a list of clients with a total count; nothing ties the count to the list size.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.ClientsModel

data class ClientsResponse(
    val clients: List<ClientsModel>,
    val totalCount: Int
)
