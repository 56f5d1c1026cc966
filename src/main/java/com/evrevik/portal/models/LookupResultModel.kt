package com.evrevik.portal.models

/**
 * The client that clients/LookupClient found, read from the response's data.
 */
data class LookupResultModel(
    val clientID: String
)
