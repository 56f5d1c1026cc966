/*
 * Pairs a numeric userID with a non-null fcmToken string.
 */
package com.evrevik.portal.models

data class FcmTokenModel(
    val userID: Int,
    val fcmToken: String
)
