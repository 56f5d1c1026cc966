/*
 * Pairs a photoID with an orderNumber, both required non-null integers.
 */
package com.evrevik.portal.models

data class PhotoOrderUpdate(
    val photoID: Int,
    val orderNumber: Int
)
