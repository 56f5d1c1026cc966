/*
 * Pairs an integer message ID with a string that names the folder to move it to.
 */
package com.evrevik.portal.models.request

data class MoveMessageRequest(val messID: Int, val moveFolder: String)
