/*
 * Client lookup entry keyed by a string ID; both names default to null.
 */
package com.evrevik.portal.models

data class LookupClientModel (
    val clientID: String,
    val firstName: String? = null,
    val lastName: String? = null,
)
