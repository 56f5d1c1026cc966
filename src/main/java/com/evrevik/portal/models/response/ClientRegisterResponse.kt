package com.evrevik.portal.models.response

/**
 * Response from client registration endpoint.
 */
data class ClientRegisterResponse(
    val clientID: String
)
