/*
 * Pairs an integer attachment ID with a security setting that is held as a string.
 */
package com.evrevik.portal.models.request

data class UpdateSecurityRequest(
    val attachmentID: Int,
    val security: String
)
